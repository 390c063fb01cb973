/*
 * Loads one app's current-day usage from the limit-settings content provider and serves as the
 * loader that TimeUtils.getTimeUsedNew passes to timeCache.getOrLoad. The key's package name and
 * foreground flag go into a request bundle along with the current top-activity list, and the
 * reply's EXTRA_GET_APP_USAGE long is returned boxed as the function result.
 */
package app.cache;

import android.content.ContentProviderClient;
import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import kotlin.jvm.functions.Function1;
import wellbeing.limit.LimitSettings;

import java.util.ArrayList;

public final class AppTimeUsageLoader implements Function1 {
    public final Context context;

    public AppTimeUsageLoader(Context context) {
        this.context = context;
    }

    @Override
    public final Object invoke(Object key) {
        // Any key other than a TimeUsageKey throws ClassCastException here, before the trace
        // section is opened.
        TimeUtils.TimeUsageKey timeUsageKey = (TimeUtils.TimeUsageKey) key;
        long usage;
        Trace.beginSection("queryAppTimeUsage load");
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_APP_PACKAGE", timeUsageKey.packageName);
        bundle.putBoolean("EXTRA_APP_FORGROUND", timeUsageKey.foreground);
        ArrayList topActivities = WellbeingAppLists.getTopActivities(this.context);
        // The bundle gets a new ArrayList built from the entries, not the list object that
        // getTopActivities returned.
        bundle.putStringArrayList("EXTRA_APP_TOP_ACTIVITY_LIST", new ArrayList<>(topActivities));
        Bundle usageBundle = null;
        ContentProviderClient client = null;
        try {
            // A null client or a failed call ends up in the catch and leaves usageBundle null,
            // which gives a usage of 0. The client is closed either way.
            client = this.context.getContentResolver().acquireUnstableContentProviderClient(LimitSettings.baseUri);
            usageBundle = client.call(LimitSettings.authority, "GET_APP_CURRENT_DAY_USAGE", null, bundle);
        } catch (Exception e) {
            util.StringHelper.logError(e, new StringBuilder("Exception queryAppTimeUsage:"), "TimeUtils");
        } finally {
            util.AppUtils.closeClient(client);
        }
        if (usageBundle != null) {
            // A reply that lacks this key also gives 0, through the default argument.
            usage = usageBundle.getLong("EXTRA_GET_APP_USAGE", 0L);
        } else {
            usage = 0L;
        }
        Trace.endSection();
        return usage;
    }
}

/*
 * Wraps the wellbeing app's action provider and two system time settings URIs.
 * getDisabledTimeSettings acquires an unstable client on the action URI and calls the
 * disabled-time method. It copies the returned bundle into a fresh DisabledTimeSettings, which is
 * marked as read only when a bundle actually came back. The two valid-once readers look at the
 * same device-protected prefs file, and each holds the lock on this class while it reads.
 */
package wellbeing.limit;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;

import app.apkinfo.Logger;
import applimit.DisabledTimeSettings;
import guard.prefs.PreferencesUtil;

/**
 * The wellbeing app's action provider (its list and disabled-time methods, called through
 * call()), the system time settings observed with it, and the saved "valid once" disabled-time
 * range. The class is the lock for that range's prefs.
 */
public final class ActionUris {
    /**
     * Base of the action provider; LimitPackageUris appends its table path to this one.
     */
    public static final Uri uri = Uri.parse("content://com.coloros.digitalwellbeing.action");

    public static final class AutoTime {
        /**
         * Content URI of the automatic-time setting, usable to register a content observer on it.
         */
        public static final Uri uri = Settings.Global.getUriFor(Settings.Global.AUTO_TIME);
    }

    public static final class TimeZoneSetting {
        /**
         * Content URI of the automatic time-zone setting, for the same kind of observer.
         */
        public static final Uri uri = Settings.Global.getUriFor(Settings.Global.AUTO_TIME_ZONE);
    }

    /**
     * Reads the disabled-time settings with METHOD_GET_DISABLED_TIME_SETTINGS. Until the user is
     * unlocked, or when the call fails, the settings stay unread (isReadRealValue false).
     */
    public static DisabledTimeSettings getDisabledTimeSettings(Context ctx) {
        DisabledTimeSettings settings = new DisabledTimeSettings();
        // A locked user gets the fresh, unread settings back without any provider call.
        if (!UserStateCheck.isUserUnlocked(ctx)) {
            Logger.warn("DisabledTimeConfigs", "query disabled time settings intercepted due to user didn't modified any wellbeing data!");
            return settings;
        }
        // Try-with-resources closes the client on every exit, including exceptions. With an
        // unstable client, a provider that dies makes the call throw rather than taking this
        // process with it.
        try (ContentProviderClient client = ctx.getContentResolver().acquireUnstableContentProviderClient(uri)) {
            // When no client is found the result stays null, which leaves the settings unread.
            Bundle result = client == null ? null : client.call("METHOD_GET_DISABLED_TIME_SETTINGS", null, new Bundle());
            if (result != null) {
                // Bundle getters give 0 for a missing key, so any absent field reads as 0.
                settings.setDaysOfWeek(result.getInt("days_in_week"));
                settings.setTimeStartOfDay(result.getLong("time_start_of_day"));
                settings.setTimeEndOfDay(result.getLong("time_end_of_day"));
                settings.setMethod(result.getInt("method"));
                settings.clearWhiteListPackages();
                ArrayList<String> packages = result.getStringArrayList("RESULT_PACKAGE_LIST");
                int[] immutable = result.getIntArray("RESULT_IMMUTABLE_LIST");
                // Package names and immutable flags are parallel by index. A null list adds
                // nothing. A missing or shorter flag array gives 0 past its end: three packages
                // with flags {1} get 1, 0, 0.
                for (int i = 0; packages != null && i < packages.size(); i++) {
                    DisabledTimeSettings.WhiteListPackage whiteListPackage = new DisabledTimeSettings.WhiteListPackage();
                    whiteListPackage.setPackageName(packages.get(i));
                    whiteListPackage.setImmutable(immutable != null && i < immutable.length ? immutable[i] : 0);
                    settings.getWhiteListPackages().add(whiteListPackage);
                }
                // Set only after every field is copied, so an exception part-way leaves the flag
                // unset even though some fields are filled.
                settings.markReadRealValue();
            }
        } catch (Exception e) {
            // Any failure is logged and the settings are still returned, never thrown.
            util.StringHelper.logError(e, new StringBuilder("getDisabledTimeSettings "), "DisabledTimeConfigs");
        }
        Logger.debug("DisabledTimeConfigs", "getDisabledTimeSettings " + settings);
        return settings;
    }

    public static boolean hasSavedValidOnceTimeRange(Context ctx) {
        synchronized (ActionUris.class) {
            SharedPreferences prefs = PreferencesUtil.getDeviceProtectedPrefs(ctx, "sp_diabled_time_once");
            // Both ends must be saved; one key alone counts as no saved range.
            return prefs.contains("key_disabled_time_once_start") && prefs.contains("key_disabled_time_once_end");
        }
    }

    /** The saved range as {start, end}; 0 for a value never saved. */
    public static long[] getSavedValidOnceTimeRange(Context ctx) {
        synchronized (ActionUris.class) {
            SharedPreferences prefs = PreferencesUtil.getDeviceProtectedPrefs(ctx, "sp_diabled_time_once");
            // Start and end are read under one hold of the lock, so both come from the same
            // moment.
            return new long[]{prefs.getLong("key_disabled_time_once_start", 0L), prefs.getLong("key_disabled_time_once_end", 0L)};
        }
    }
}

// Stand-in for the OEM framework class com.oplus.flexiblewindow.FlexibleWindowManager: it joins the
// flexible-window extras to an activity's start options, returning the options bundle to start with.
package com.oplus.flexiblewindow;

import android.app.ActivityOptions;
import android.os.Bundle;

public class FlexibleWindowManager {
    public static final String KEY_EXTRA_BUNDLE = "oplus.flexiblewindow.extra_bundle";
    private static final FlexibleWindowManager sInstance = new FlexibleWindowManager();

    public static FlexibleWindowManager getInstance() {
        return sInstance;
    }

    public Bundle setExtraBundle(ActivityOptions options, Bundle extra) {
        Bundle bundle = options.toBundle();
        bundle.putBundle(KEY_EXTRA_BUNDLE, extra);
        return bundle;
    }
}

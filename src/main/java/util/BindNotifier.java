package util;

import android.content.Context;

import app.apkinfo.Logger;

/** Tells of a change of the bind state. */
public final class BindNotifier {

    private BindNotifier() {
    }

    public static void onBound(Context context) {
        Logger.info("BindNotifier", "onBound");
    }

    public static void onUnbound(Context context) {
        Logger.info("BindNotifier", "onUnbound");
    }
}

package com.coloros.remoteguardservice.app.apkinfo;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Facts about the device and the family-guard app.
 */
public final class ApkInfoUtils {
    private ApkInfoUtils() {
    }

    /**
     * Whether the family-guard app is protected (the family-defend setting that QuabeRia clears is
     * on), so its removal is no abnormal state to report.
     */
    public static boolean isProtectedApp(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "oplus_system_family_defend", 0) == 1;
    }

    /** Whether the ROM is the Oplus platform (it names its ROM version). */
    public static boolean isOplusPlatform() {
        return !TextUtils.isEmpty(SystemProperties.get("ro.build.version.oplusrom"));
    }
}

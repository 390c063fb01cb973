/*
 * Reports whether the OplusOS version is at least 22. Any throwable from the platform query is
 * logged and counts as false; defaultVersion is fixed at 0.
 */
package app.version;

import android.util.Log;

import com.oplus.os.OplusBuild;

public final class VersionUtils {
    public static final int defaultVersion;

    static {
        defaultVersion = 0;
        isOplusOsAtLeast22();
        isOplusOsAtLeast22();
    }

    public static final boolean isOplusOsAtLeast22() {
        try {
            return OplusBuild.getOplusOSVERSION() >= 22;
        } catch (Throwable th) {
            Log.d("VersionUtils", "Get OsVersion Exception : " + th.toString());
            return false;
        }
    }
}

/*
 * Holds Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND in a public static field that is set once when the
 * class loads.
 */
package app.alvatec;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;

import app.version.VersionUtils;

@SuppressLint("NewApi")
public final class AlvaTec {
    public static int intentFlag;

    static {
        try {
            // Reading the field makes VersionUtils initialize first.
            int defaultVersion = VersionUtils.defaultVersion;
            intentFlag = Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND;
        }
        catch (final Throwable t) {
            Log.e("IntentNative", t.toString());
        }
    }
}

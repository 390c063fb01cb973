/*
 * Wraps android.util.Log so every tag gets the "RemoteGuard." prefix and every message goes
 * through String.valueOf, which turns a null message into "null". Only debug lines are gated, by a
 * flag that init sets; info, warn, error and assert lines are always passed to Log. The short
 * names (d, log, i, w, e, logException) only forward to the long ones. mask is separate from the
 * log calls and only reshapes a string before it is logged.
 */
package app.apkinfo;

import android.content.Context;
import android.util.Log;

/** The app's log: a static wrapper over android.util.Log, with a tag per call. */
public final class Logger {
    private static final String PREFIX = "RemoteGuard.";
    /**
     * Starts true, so debug lines are written until init runs; it is volatile so a value set by
     * init on one thread is seen by logging on others.
     */
    private static volatile boolean sDebuggable = true;

    private Logger() {
    }

    public static void init(Context context) {
        // A null context keeps debug logging on; otherwise it stays on for a debuggable app or
        // when the "RemoteGuard" tag is loggable at DEBUG.
        sDebuggable = context == null
                || (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0
                || Log.isLoggable("RemoteGuard", Log.DEBUG);
    }

    public static void debug(String tag, String msg) {
        if (sDebuggable) {
            // This is the only write that sDebuggable can suppress.
            Log.d(PREFIX + tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    /** A line that is always written, whatever the log level. */
    public static void always(String tag, String msg) {
        Log.println(Log.ASSERT, PREFIX + tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(PREFIX + tag, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void logException(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    /** Hides personal data in a log line: keeps the first and last quarter, stars the rest. */
    public static String mask(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        // Example: "abcdefgh" has length 8, so keep is 2 and the result is "ab****gh"; for 1 to 3
        // characters keep is 0 and every character becomes a star.
        int keep = value.length() / 4;
        StringBuilder sb = new StringBuilder(value.length());
        sb.append(value, 0, keep);
        for (int i = keep; i < value.length() - keep; i++) {
            sb.append('*');
        }
        sb.append(value, value.length() - keep, value.length());
        return sb.toString();
    }
}

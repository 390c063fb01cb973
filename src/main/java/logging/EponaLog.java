package logging;

import app.apkinfo.Logger;

/**
 * Log lines of the IPC pipeline, built from a format and its arguments.
 */
public final class EponaLog {

    public static void info(String tag, String format, Object... args) {
        Logger.info(tag, String.format(format, args));
    }

    public static void error(String tag, String format, Object... args) {
        Logger.error(tag, String.format(format, args));
    }
}

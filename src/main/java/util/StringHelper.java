package util;

import app.apkinfo.Logger;

/** The app's small string and logging helpers. */
public final class StringHelper {
    private StringHelper() {
    }

    /** Appends the throwable's message to the prefix and logs the line as an error. */
    public static void logError(Throwable t, StringBuilder prefix, String tag) {
        prefix.append(t.getMessage());
        Logger.error(tag, prefix.toString());
    }

    public static String concat(String prefix, int value) {
        return prefix + value;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }
}

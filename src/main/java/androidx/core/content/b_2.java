package androidx.core.content;

import app.apkinfo.Logger;

/** The app's small string and logging helpers. */
public final class b_2 {
    private b_2() {
    }

    /** Appends the throwable's message to the prefix and logs the line as an error. */
    public static void h(Throwable t, StringBuilder prefix, String tag) {
        prefix.append(t.getMessage());
        Logger.error(tag, prefix.toString());
    }

    public static String b(String prefix, int value) {
        return prefix + value;
    }

    public static String f(String a, String b, String c) {
        return a + b + c;
    }
}

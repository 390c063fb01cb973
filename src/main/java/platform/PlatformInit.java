package platform;

import android.content.Context;

/**
 * Platform set-up, done once inside the platform app.
 */
public final class PlatformInit {
    private static Context appContext;

    public static synchronized void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }
}

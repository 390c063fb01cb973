package platform;

import android.content.Context;

/**
 * The platform SDK's process-wide instance; init gives it the app's context once.
 */
public final class PlatformSdk {
    private static final PlatformSdk instance = new PlatformSdk();
    private Context context;

    public static PlatformSdk getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        if (this.context == null) {
            this.context = context;
        }
    }
}

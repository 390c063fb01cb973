package guard.startup;

import android.content.Context;

import app.apkinfo.Logger;
import guard.callback.StarterCallback;

/**
 * The starter used where the control service is not available: it records that nothing was
 * started.
 */
public final class NoServiceStarter implements Starter {

    @Override
    public void start(Context context, StarterCallback starterCallback) {
        Logger.warn("Starter", "control service not available in " + context.getPackageName());
        if (starterCallback != null) {
            starterCallback.onStarted(false);
        }
    }
}

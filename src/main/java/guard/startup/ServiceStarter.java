/*
 * Builds an explicit intent that names the service component inside the caller's own package.
 * isServiceAvailable asks the package manager to resolve it, and start starts it and reports to
 * the callback whether a service was found.
 */
package guard.startup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import guard.callback.StarterCallback;

/**
 * Starts the app's control service.
 */
public final class ServiceStarter implements Starter {
    private static final String SERVICE = "com.coloros.remoteguardservice.startup.WellBeingControlService";

    private static Intent serviceIntent(Context context) {
        return new Intent().setComponent(new ComponentName(context.getPackageName(), SERVICE));
    }

    /** Whether the package declares the control service. */
    public static boolean isServiceAvailable(Context context) {
        return context.getPackageManager().resolveService(serviceIntent(context), 0) != null;
    }

    @Override
    public void start(Context context, StarterCallback starterCallback) {
        // startService returns null when no matching service exists, so started is false in that
        // case.
        boolean started = context.startService(serviceIntent(context)) != null;
        if (starterCallback != null) {
            starterCallback.onStarted(started);
        }
    }
}

package service;

import android.content.Context;

import guard.startup.DelegatingStarter;

/**
 * Starts the app's services when built: kind 0 starts the control service through the starter
 * that fits the device.
 */
public final class ServiceStarter {

    public ServiceStarter(Context context, int kind) {
        if (kind == 0) {
            DelegatingStarter.getInstance().start(context, null);
        }
    }
}

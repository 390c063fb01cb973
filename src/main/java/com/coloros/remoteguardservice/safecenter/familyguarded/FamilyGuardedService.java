/*
 * A started-only Android service that owns one GuardController for its lifetime. The controller is
 * built in onCreate from the application context and destroyed in onDestroy. Start commands do no
 * work of their own, and binding returns no interface.
 */
package com.coloros.remoteguardservice.safecenter.familyguarded;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.apkinfo.Logger;
import family.guard.GuardController;

public class FamilyGuardedService extends Service {

    private static final String TAG = "FamilyGuardedService";

    /**
     * Non-null only after onCreate has assigned it.
     */
    private GuardController guard;

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to a usable interface; the service is only
        // started.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Logger.info(TAG, "onCreate");
        // Gets the application context rather than the service instance.
        guard = new GuardController(getApplicationContext());
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // If the process is killed, the service is not restarted until it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public final void onDestroy() {
        // Skips destroy if onCreate never assigned the controller.
        if (guard != null) {
            guard.destroy();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        // The default onUnbind returns false, so onRebind is not called on later binds.
        return super.onUnbind(intent);
    }
}

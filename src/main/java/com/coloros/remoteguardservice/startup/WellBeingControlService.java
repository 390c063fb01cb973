/*
 * Service whose creation starts FamilyGuardedService and AppUsageService, and also binds
 * AppUsageService with BIND_IMPORTANT through a connection object that onDestroy unbinds again.
 * Each start sits in its own try block, so one failure does not stop the other.
 */
package com.coloros.remoteguardservice.startup;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.coloros.remoteguardservice.safecenter.appusage.AppUsageService;
import com.coloros.remoteguardservice.safecenter.familyguarded.FamilyGuardedService;

import app.apkinfo.Logger;

public class WellBeingControlService extends Service {

    private static final String TAG = "ColorAppServicesManagerClient";

    /**
     * Plain Binder with no interface; onBind returns it only so that clients can bind to this
     * service.
     */
    private Binder binder = new Binder();
    private BindAppUsageConnection connection = new BindAppUsageConnection();

    @Override
    public final IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate()");
        try {
            Intent intent = new Intent(this, AppUsageService.class);
            startService(intent);
            // Starting before binding keeps AppUsageService running as a started service, so its
            // life does not depend only on this bind.
            bindService(intent, connection, BIND_IMPORTANT);
        } catch (Exception e) {
            util.StringHelper.logError(e, new StringBuilder("bind AppUsageService failed! "), TAG);
        }
        try {
            Intent intentMelreLio = new Intent(this, FamilyGuardedService.class);
            startService(intentMelreLio);
        } catch (Exception e) {
            util.StringHelper.logError(e, new StringBuilder("bind FamilyGuardedService failed! "), TAG);
        }
    }

    @Override
    public final void onDestroy() {
        Logger.debug(TAG, "onDestroy()");
        try {
            // Uses the same connection object as onCreate; if that bind never happened,
            // unbindService throws and the catch logs the exception.
            unbindService(connection);
        } catch (Exception e) {
            util.StringHelper.logError(e, new StringBuilder("unbind AppUsageService failed! "), TAG);
        }
        super.onDestroy();
    }


}

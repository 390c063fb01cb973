/*
 * Logs the connect and disconnect callbacks of the bind that WellBeingControlService makes to
 * AppUsageService, and keeps no reference to the binder it receives.
 */
package com.coloros.remoteguardservice.startup;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.apkinfo.Logger;

final class BindAppUsageConnection implements ServiceConnection {
    private static final String TAG = "ColorAppServicesManagerClient";

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.info(TAG, "bindAppUsageService() onServiceConnected");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.warn(TAG, "bindAppUsageService() onServiceDisconnected");
    }
}

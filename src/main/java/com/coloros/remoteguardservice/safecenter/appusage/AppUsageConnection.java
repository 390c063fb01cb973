/*
 * A ServiceConnection used for binding the usage service; it only logs connect and disconnect
 * events and does not keep the IBinder. Its tag matches the provider's, so these lines appear with
 * the provider's logs.
 */
package com.coloros.remoteguardservice.safecenter.appusage;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.apkinfo.Logger;

/**
 * 应用使用时长的服务连接
 */
final class AppUsageConnection implements ServiceConnection {
    private static final String TAG = "AppUsageProvider";

    public AppUsageConnection() {
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Logger.info(TAG, "bindAppUsageService() onServiceConnected");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Logger.warn(TAG, "bindAppUsageService() onServiceDisconnected");
    }
}

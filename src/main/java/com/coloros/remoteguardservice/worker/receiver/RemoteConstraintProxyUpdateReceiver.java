package com.coloros.remoteguardservice.worker.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver;

import app.apkinfo.Logger;

import app.initstate.WorkUtils;

/**
 * Forwards the proxy update broadcast to WorkManager only once the app is initialized.
 */
@SuppressLint("RestrictedApi")
public class RemoteConstraintProxyUpdateReceiver extends ConstraintProxyUpdateReceiver {

    @SuppressLint("RestrictedApi")
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction().equals("androidx.work.impl.background.systemalarm.UpdateProxies")) {
            // Only UpdateProxies reaches WorkManager, and only once WorkUtils.initialized is
            // set. An earlier broadcast is logged and dropped, not deferred.
            if (WorkUtils.initialized) {
                super.onReceive(context, intent);
            } else {
                Logger.info("RemoteConstraintProxyUpdateReceiver", "is not init or blow s");
            }
        }
    }
}

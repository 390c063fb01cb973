/*
 * Passes the WorkManager diagnostics request to the library receiver only after
 * WorkUtils.initialized is set; any other action is ignored.
 */
package com.coloros.remoteguardservice.worker.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import androidx.work.impl.diagnostics.DiagnosticsReceiver;

import app.apkinfo.Logger;

import app.initstate.WorkUtils;

@SuppressLint("RestrictedApi")
public class RemoteDiagnosticsReceiver extends DiagnosticsReceiver {


    @SuppressLint("RestrictedApi")
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction().equals("androidx.work.diagnostics.REQUEST_DIAGNOSTICS")) {
            if (WorkUtils.initialized) {
                super.onReceive(context, intent);
            } else {
                Logger.info("RemoteConstraintProxyUpdateReceiver", "is not init or blow s");
            }
        }
    }
}

/*
 * Forwards time-set and time-zone-changed broadcasts to WorkManager's reschedule receiver once
 * WorkUtils.initialized is set, and logs and drops them before that. Null intents and other
 * actions are ignored.
 */
package com.coloros.remoteguardservice.worker.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import androidx.work.impl.background.systemalarm.RescheduleReceiver;

import app.apkinfo.Logger;

import app.initstate.WorkUtils;

import java.util.ArrayList;

public class RemoteRescheduleReceiver extends RescheduleReceiver {

    /**
     * Static list of accepted actions, shared by all instances and filled on the first onReceive.
     */
    private static final ArrayList<String> timeActions = new ArrayList<>();


    @SuppressLint("RestrictedApi")
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // The list is filled only while it is empty, so later calls see its two entries and add no
        // duplicates.
        if (timeActions.isEmpty()) {
            timeActions.add("android.intent.action.TIME_SET");
            timeActions.add("android.intent.action.TIMEZONE_CHANGED");
        }
        if (timeActions.contains(intent.getAction())) {
            if (WorkUtils.initialized) {
                super.onReceive(context, intent);
            } else {
                Logger.info("RemoteRescheduleReceiver", "is not init or blow s");
            }
        }
    }
}

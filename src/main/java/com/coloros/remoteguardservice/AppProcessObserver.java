/*
 * A binder callback registered with the activity manager. It runs on binder threads and forwards
 * only foreground-activity changes and process deaths; its other callbacks are empty. Each uid is
 * resolved to a name through PackageManager before it is passed on.
 */
package com.coloros.remoteguardservice;

import android.app.IProcessObserver;
import android.content.Context;

import app.limit.MediaWatcher;

import quaberia.QuabeRia;

/**
 * The activity manager's process observer: hands front changes and deaths on, with the uid turned
 * into its package, to QuabeRia and MediaWatcher.
 */
public class AppProcessObserver extends IProcessObserver.Stub {
    private final Context context;

    public AppProcessObserver(Context context) {
        this.context = context;
    }

    @Override
    public void onProcessStarted(int pid, int processUid, int packageUid, String packageName, String processName) {
    }

    @Override
    public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {
        // getNameForUid gives null for an unknown uid and a name with the uid appended for a
        // shared uid; either is passed on as is.
        QuabeRia.INSTANCE.onForegroundActivitiesChanged(pid, foregroundActivities, context.getPackageManager().getNameForUid(uid));
    }

    @Override
    public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {
    }

    @Override
    public void onProcessDied(int pid, int uid) {
        String packageName = context.getPackageManager().getNameForUid(uid);
        QuabeRia.INSTANCE.onProcessDied(pid, context, packageName);
        // MediaWatcher gets the wall-clock time at delivery, not a time from the activity manager.
        MediaWatcher.INSTANCE.onProcessDied(packageName, System.currentTimeMillis());
    }
}

/*
 * Disabled-time worker whose broadcast carries EXTRA_TYPE 0, distinct from EndWorker's 1 and
 * PerNotifyWorker's 2.
 */
package com.coloros.remoteguardservice.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

public class StartWorker extends AbsDisableWorker {

    public StartWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    protected final int getDisableType() {
        return 0;
    }

}

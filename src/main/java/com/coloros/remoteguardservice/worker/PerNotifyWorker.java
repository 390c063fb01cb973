/*
 * Disabled-time worker whose broadcast carries EXTRA_TYPE 2, distinct from StartWorker's 0 and
 * EndWorker's 1.
 */
package com.coloros.remoteguardservice.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

public class PerNotifyWorker extends AbsDisableWorker {


    public PerNotifyWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    protected final int getDisableType() {
        return 2;
    }
}

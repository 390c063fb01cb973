/*
 * Disabled-time worker whose broadcast carries EXTRA_TYPE 1, distinct from StartWorker's 0 and
 * PerNotifyWorker's 2.
 */
package com.coloros.remoteguardservice.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

public class EndWorker extends AbsDisableWorker {


    public EndWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    protected final int getDisableType() {
        return 1;
    }
}

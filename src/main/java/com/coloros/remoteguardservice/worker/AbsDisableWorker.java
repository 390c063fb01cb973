/*
 * WorkManager job base that broadcasts a disabled-time action to the remoteguardservice package,
 * carrying the subclass's type code, then reports success.
 */
package com.coloros.remoteguardservice.worker;

import android.content.Context;
import android.content.Intent;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.apkinfo.Logger;

public abstract class AbsDisableWorker extends Worker {

    public AbsDisableWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    public final Result doWork() {
        Logger.info("StartWorker", " doWork :type = " + getDisableType());
        int disableType = getDisableType();
        Intent intent = new Intent("com.coloros.safecenter.appusage.disabledtime");
        intent.setPackage("com.coloros.remoteguardservice");
        intent.putExtra("EXTRA_TYPE", disableType);
        intent.addFlags(util.AppUtils.getIntentFlag());
        getApplicationContext().sendBroadcast(intent, "oppo.permission.OPPO_COMPONENT_SAFE");
        // Success is returned whatever happens to the broadcast, so WorkManager never retries this
        // job.
        return Result.success();
    }

    /**
     * Value sent as EXTRA_TYPE: StartWorker returns 0, EndWorker 1 and PerNotifyWorker 2.
     */
    protected abstract int getDisableType();
}

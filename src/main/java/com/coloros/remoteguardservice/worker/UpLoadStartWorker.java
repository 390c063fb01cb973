/*
 * WorkManager job that turns its input Data into an upload_controller broadcast to the
 * remoteguardservice package, passing the upload time and calibrated flag through unchanged, then
 * reports success.
 */
package com.coloros.remoteguardservice.worker;

import android.content.Context;
import android.content.Intent;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.apkinfo.Logger;

public class UpLoadStartWorker extends Worker {


    public UpLoadStartWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    public final Result doWork() {
        androidx.work.Data inputData = getInputData();
        // Missing keys fall back to false and 0L, so a request enqueued without input still sends
        // a broadcast, with UPLOAD_TIME 0.
        boolean calibrated = inputData.getBoolean("UPLOAD_CALIBRATED", false);
        long uploadTime = inputData.getLong("UPLOAD_TIME", 0L);
        Intent intent = new Intent("coloros.intent.action.upload_controller");
        intent.setPackage("com.coloros.remoteguardservice");
        intent.putExtra("UPLOAD_TIME", uploadTime);
        intent.putExtra("UPLOAD_CALIBRATED", calibrated);
        intent.addFlags(util.AppUtils.getIntentFlag());
        // Only receivers that hold the named permission get this broadcast.
        getApplicationContext().sendBroadcast(intent, "oppo.permission.OPPO_COMPONENT_SAFE");
        Logger.info("UpLoadStartWorker", "UpLoadStartWorker doWork time : " + uploadTime + " calibrated : " + calibrated);
        return Result.success();
    }
}

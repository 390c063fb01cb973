package com.coloros.remoteguardservice.worker;

import android.content.Context;
import android.content.Intent;

import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.e_2;

import wellbeing.limit.UploadPolicyUris;

import app.apkinfo.Logger;

/**
 * Forwards the upload time and calibration flag from its input data to the upload_controller
 * broadcast in this package.
 */
public class UpLoadStartWorker extends Worker {


    public UpLoadStartWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    public final e_2.a_2.c_2 n() {
        androidx.work.c_2 inputData = f();
        boolean calibrated = inputData.b();
        long uploadTime = inputData.c();
        int defaultValue = UploadPolicyUris.defaultValue;
        Intent intent = new Intent("coloros.intent.action.upload_controller");
        intent.setPackage("com.coloros.remoteguardservice");
        intent.putExtra("UPLOAD_TIME", uploadTime);
        intent.putExtra("UPLOAD_CALIBRATED", calibrated);
        intent.addFlags(androidx.core.content.c_2.E());
        // This uses the same package and permission limits as the disable workers. Success is
        // reported whether or not the broadcast was handled.
        a().sendBroadcast(intent, "oppo.permission.OPPO_COMPONENT_SAFE");
        Logger.info("UpLoadStartWorker", "UpLoadStartWorker doWork time : " + uploadTime + " calibrated : " + calibrated);
        return new e_2.a_2.c_2();
    }
}

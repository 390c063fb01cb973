package com.coloros.remoteguardservice.worker;

import android.app.Application;
import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Executors;

import app.initstate.WorkUtils;

/**
 * Stands where GuardServiceApp will: it provides WorkManager's configuration, here with workers run
 * at once on WorkManager's one task thread (Room refuses the main thread). Each test starts with
 * WorkManager not initialised.
 */
public class WorkTestApp extends Application implements Configuration.Provider {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            WorkManagerImpl.setDelegate(null);
            Field field = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        WorkUtils.initialized = false;
    }

    /** Waits until WorkManager's task thread has run what was handed to it so far. */
    public static List<WorkInfo> workInfos(Context context, Class<?> worker) throws Exception {
        return WorkManager.getInstance(context).getWorkInfosByTag(worker.getName()).get();
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Executors.newSingleThreadExecutor()).build();
    }
}

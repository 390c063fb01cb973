package app.initstate;

import android.content.Context;

import androidx.work.WorkManager;

import app.apkinfo.Logger;

/**
 * Initialises WorkManager on demand, from the configuration the application provides
 * (Configuration.Provider), and says whether it is.
 */
public final class WorkUtils {
    public static volatile boolean initialized;

    private WorkUtils() {
    }

    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        try {
            WorkManager.getInstance(context);
            initialized = true;
        } catch (IllegalStateException e) {
            Logger.error("WorkUtils", "init WorkManager failed " + e.getMessage());
        }
    }

    /** Cancels the work of a worker class, tagged with its canonical name. */
    public static void cancelWork(Context context, Class<?> worker) {
        init(context);
        if (initialized) {
            WorkManager.getInstance(context).cancelAllWorkByTag(worker.getCanonicalName());
        }
    }
}

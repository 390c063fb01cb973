package com.coloros.remoteguardservice.safecenter.appusage;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;

import app.apkinfo.Logger;
import app.cache.AsyncUtil;
import app.obdeno.UsageWatcher;
import multiuser.MultiUserListener;
import multiuser.MultiUserReceiver;
import app.time.TimeSource;
import wellbeing.limit.LimitActions;

/**
 * Started and bound by WellBeingControlService. While it runs, a UsageWatcher feeds the app in
 * front, the clock, game rounds and disabled time to the limit controllers; a user switched to the
 * background has its limit state cleared and its limiting stopped, until it comes back.
 */
public final class AppUsageService extends Service {
    private static final String TAG = "AppUsageService";

    private final Binder binder = new Binder();
    private UsageWatcher usageWatcher;
    private MultiUserReceiver multiUserReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "onCreate()");
        startLimitService(this);
        multiUserReceiver = new MultiUserReceiver(this);
        multiUserReceiver.setListener(new UserBackgroundHandler(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy()");
        multiUserReceiver.release();
        stopLimitService(this);
        super.onDestroy();
    }

    /** Creates the watcher, gives it the clock and starts it, unless it runs already. */
    static void startLimitService(AppUsageService service) {
        if (service.usageWatcher == null) {
            TimeSource.instance.start(service);
            service.usageWatcher = new UsageWatcher(service.getApplicationContext());
            TimeSource.instance.start(service.getApplicationContext());
            service.usageWatcher.addObserver(TimeSource.instance);
            // The start reads WorkManager's database, which Room refuses on the main thread: it
            // runs on AsyncUtil's handler, beside the controllers' own work.
            AsyncUtil.post(service.usageWatcher::start);
        }
    }

    /** Releases the watcher: the limit controllers hear nothing more from the device. */
    public static void stopLimitService(AppUsageService service) {
        Logger.info(TAG, "stopLimitService " + (service.usageWatcher != null));
        if (service.usageWatcher != null) {
            // On the same handler, so a start still queued there comes first.
            AsyncUtil.post(service.usageWatcher::release);
            service.usageWatcher = null;
        }
    }

    /** Tells the launcher and the limit-package table that no app is limited. */
    public static void clearLimitState(AppUsageService service) {
        ArrayList<String> none = new ArrayList<>();
        LimitActions.syncLimitPackages(service.getApplicationContext(), none);
        LimitActions.notifyLauncher(service.getApplicationContext(), none, false);
    }

    /** Hears the user switches: this user in the background stops limiting, back in front starts. */
    public static final class UserBackgroundHandler extends Handler implements MultiUserListener {
        private final AppUsageService owner;

        UserBackgroundHandler(AppUsageService owner) {
            super(Looper.getMainLooper());
            this.owner = owner;
        }

        public AppUsageService getOwner() {
            return owner;
        }

        @Override
        public void onForeground(boolean systemUser) {
            post(() -> startLimitService(owner));
        }

        @Override
        public void onBackground(boolean systemUser) {
            post(new AppUsageTask(0, this));
            post(new AppUsageTask(2, owner));
        }
    }
}

/*
 * Connects one inner listener object to several event sources and routes their callbacks to the
 * app-limit controller and the DorreTra controller. The constructor creates the listener and
 * fetches the controller. start registers the listener with each source, adds media playback
 * callbacks and settings observers, reloads disabled-time data, then starts the repository and the
 * controller. release unregisters the same listener and stops media monitoring. Most callbacks
 * check that the controller exists before forwarding, and the date-change and game-stop paths hand
 * their work to AsyncUtil instead of running it on the calling thread.
 */
package app.obdeno;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import util.AppUtils;
import androidx.work.impl.WorkManagerImpl;

import app.opener.EventRangeQuery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import time.DataEvent;
import time.TimeListener;
import app.time.TimeSource;

import foreground.ForegroundCallback;
import foreground.ForegroundListener;
import foreground.LimitAppRepository;

import game.GameStatus;
import game.GameStatusCodes;
import game.GameStatusListener;
import game.GameStatusMonitor;

import disabletime.DisabledTimeListener;
import disabletime.DisabledTimeManager;

import tasks.LimitTask;

import app.limit.AppLimitController;
import app.limit.AssistantScreenHelper;
import app.limit.MediaWatcher;

import app.dorretra.DorreTraController;
import app.dorretra.DorreTraListener;

import app.apkinfo.Logger;
import app.minors.MinorsModeRegistrar;
import app.cache.AsyncUtil;
import app.cache.TimeUtils;

import app.initstate.WorkUtils;

/**
 * Forwards time, foreground, phone-limit, game and disabled-time events to AppLimitController and
 * DorreTraController through one UsageListener.
 */
public final class UsageWatcher implements UsageService {

    /**
     * One object implements all six listener interfaces, so the same reference that start adds is
     * the one release removes.
     */
    private UsageListener listener;
    private AppLimitController controller;
    private Context context;

    public UsageWatcher(Context context) {
        UsageListener usageListener = new UsageListener();
        listener = usageListener;
        Logger.info("UsageWatcher", "<start>");
        this.context = context;
        // Callbacks below check this field for null before each use instead of relying on it being
        // set here.
        this.controller = AppLimitController.instanceProvider.getInstance(context);
    }

    public final void addObserver(TimeSource timeSource) {
        if (timeSource == null) {
            return;
        }
        // A null source is ignored; otherwise the listener receives the source's events, and the
        // source itself is also handed to the foreground repository.
        timeSource.addListener(listener);
        LimitAppRepository.Holder.getInstance(context).addObserver(timeSource);
    }

    @Override
    public final void release() {
        // The log text is "release" followed directly by whether a controller exists, for example
        // "releasetrue".
        StringBuilder sb = new StringBuilder("release");
        AppLimitController appLimitController = controller;
        sb.append(appLimitController != null);
        Logger.debug("UsageWatcher", sb.toString());
        if (appLimitController != null) {
            appLimitController.clearListener();
            appLimitController.release();
        }
        // The casts choose which interface type is passed to each removal call, since the one
        // object implements both.
        LimitAppRepository.Holder.getInstance(context).removeListener((ForegroundListener)listener);
        LimitAppRepository.Holder.getInstance(context).removeCallback((ForegroundCallback)listener);
        DorreTraController.getInstance(context).removeListener(listener);
        GameStatusMonitor.Holder.getInstance(context).removeListener((GameStatusListener)listener);
        DisabledTimeManager.getInstance(context).removeListener(listener);
        // Reading the state makes sure MediaWatcher is loaded first
        int watcherState = MediaWatcher.initMarker;
        // Monitoring is stopped first, then the watcher's listener is cleared.
        MediaWatcher.stopMonitoring();
        MediaWatcher.INSTANCE.setListener(null);
    }

    public final void start() {
        // The same class-loading read as in release, done before the static MediaWatcher calls.
        int watcherState = MediaWatcher.initMarker;
        // Playback pauses and resumes reach the controller as background and foreground moves,
        // using the callback's time and always with calibrated set to false.
        MediaWatcher.addPlaybackListener(new MediaWatcher.PlaybackListener() {
            @Override
            public final void onPaused(String packageName, long currentTime) {
                if (controller != null) {
                    controller.moveToBackground(currentTime, packageName, false);
                }
            }

            @Override
            public final void onResumed(String packageName, long currentTime) {
                if (controller != null) {
                    controller.moveToForeground(currentTime, packageName, false);
                }
            }
        });
        ContentResolver contentResolver = context.getContentResolver();
        boolean minorsModeEnabled = false;
        // Monitoring starts only when both minors_mode and minors_mode_enabled read 1, with unset
        // values counting as 0. For example, minors_mode=1 and minors_mode_enabled=0 logs false
        // and does not start monitoring, and minors_mode=0 skips the log entirely.
        if (Settings.Secure.getInt(contentResolver, "minors_mode", 0) == 1) {
            if (Settings.Secure.getInt(context.getContentResolver(), "minors_mode_enabled", 0) == 1) {
                minorsModeEnabled = true;
            }
            Logger.debug("MinorsModeUtils", "getMinorsModeState: " + minorsModeEnabled);
            if (minorsModeEnabled) {
                MediaWatcher.startMonitoring();
            }
        }
        // The registrar receives a handler bound to the main thread's looper, together with an
        // EventRangeQuery built with 1.
        Handler handler = new Handler(Looper.getMainLooper());
        EventRangeQuery eventRangeQuery = new EventRangeQuery(1);
        MinorsModeRegistrar.registerObserver(context, handler, eventRangeQuery);
        AssistantScreenHelper.registerObservers(context);
        // These are five registrations on four sources, matching the five removals in release.
        LimitAppRepository.Holder.getInstance(context).addListener((ForegroundListener)listener);
        LimitAppRepository.Holder.getInstance(context).addCallback((ForegroundCallback)listener);
        DorreTraController.getInstance(context).addListener(listener);
        GameStatusMonitor.Holder.getInstance(context).addListener((GameStatusListener)listener);
        DisabledTimeManager.getInstance(context).addListener(listener);
        // The reload runs after addListener, so any callback it triggers reaches the listener.
        DisabledTimeManager.getInstance(context).reload();
        LimitAppRepository.Holder.getInstance(context).start();
        controller.start();
    }

    private final class UsageListener implements ForegroundListener, ForegroundCallback, TimeListener, GameStatusListener, DisabledTimeListener, DorreTraListener {
        /**
         * Data events are received but ignored.
         */
        @Override
        public final void onDataEvent(final DataEvent dataEvent) {
        }

        @Override
        public final void onForegroundActivityChange(final ArrayList toForeground, final ArrayList toBackground) {
            // Time and calibration are read once, so every package in both lists is reported with
            // the same timestamp and flag.
            final long time = TimeSource.instance.currentTimeMillis();
            final boolean calibrated = TimeSource.instance.isCalibrated();
            Logger.debug("UsageWatcher", "onForegroundActivityChange " + toForeground + "," + toBackground + "," + time + "," + calibrated);
            // Within one change, background packages are handled before foreground ones, and an
            // empty list skips its loop.
            if (!AppUtils.isEmpty(toBackground)) {
                final Iterator iterator = toBackground.iterator();
                while (iterator.hasNext()) {
                    final String pkg = (String)iterator.next();
                    if (controller != null) {
                        controller.moveToBackground(time, pkg, calibrated);
                    }
                    else {
                        Logger.warn("UsageWatcher", "onForegroundActivityChange mAppLimitController moveToBack is null");
                    }
                    // DorreTra is told of every background move, even when the controller is null.
                    DorreTraController.getInstance(UsageWatcher.this.context).moveToBackground(time, pkg, calibrated);
                }
            }
            if (!AppUtils.isEmpty(toForeground)) {
                final Iterator iterator = toForeground.iterator();
                while (iterator.hasNext()) {
                    final String pkg = (String)iterator.next();
                    if (controller != null) {
                        controller.moveToForeground(time, pkg, calibrated);
                    }
                    else {
                        Logger.warn("UsageWatcher", "mDorreTraController mAppLimitController moveToFront is null");
                    }
                    final DorreTraController instance = DorreTraController.getInstance(UsageWatcher.this.context);
                    Logger.debug("DorreTraController", "moveToForeground pkgName:" + pkg + "  time:" + time + " " + TimeUtils.formatTimestamp("yyyyMMdd HH:mm:ss", time) + "  calibrated:" + calibrated);
                    // For foreground moves, DorreTra gets updateDorreTraState with its last
                    // argument false rather than a moveToForeground call.
                    instance.updateDorreTraState(time, pkg, calibrated, false);
                }
            }
        }

        @Override
        public final void onEmpty() {
        }

        /**
         * This forwards to the controller only when isNotNull accepts it, and does nothing
         * otherwise.
         */
        @Override
        public final void onLimitChanged(final long time, final String pkgName, final boolean calibrated, final boolean timerScheduleReached) {
            if (AppUtils.isNotNull("UsageWatcher onDorreTraReached", controller)) {
                controller.onDorreTraReached(time, pkgName, calibrated, timerScheduleReached);
            }
        }

        @Override
        public final void onLimitCleared() {
            if (AppUtils.isNotNull("UsageWatcher cancelDorreTra", controller)) {
                controller.cancelDorreTra();
            }
        }

        @Override
        public final void onExitDisabledTime(final List packages, final long time, final boolean calibrated) {
            if (AppUtils.isNotNull("UsageWatcher onExitDisabledTime", controller)) {
                controller.exitDisabledTime(packages, time, calibrated);
            }
        }

        @Override
        public final void onDateChange(final long time, final boolean calibrated) {
            if (controller != null) {
                final AppLimitController appLimitController = controller;
                // The lock is held only while logging and posting. The date change itself runs
                // later through AsyncUtil, so it may finish after this method has returned.
                synchronized (appLimitController) {
                    Logger.debug("AppLimitController", "dateChange() time=" + TimeUtils.formatTimestamp("yyyyMMdd HH:mm:ss", time) + ", calibrated=" + calibrated);
                    AsyncUtil.post(() -> AppLimitController.handleDateChange(appLimitController, time, calibrated));
                }
            }
            // DorreTra is updated with an empty package name whether or not a controller exists.
            DorreTraController.getInstance(UsageWatcher.this.context).updateDorreTraState(time, "", calibrated, false);
        }

        @Override
        public final void onGameStatusChange(final GameStatus gameStatus) {
            Logger.debug("UsageWatcher", "onGameStatusChange " + gameStatus);
            final String packageName = gameStatus.getPackageName();
            // Code 0 only logs a round start. Code 1 posts a LimitTask for the package with the
            // value 7. Any other code does nothing.
            switch (GameStatusCodes.toCode(gameStatus.getStatus())) {
                case 0: {
                    if (AppUtils.isNotNull("UsageWatcher onGameStatusChange", controller)) {
                        Logger.debug("AppLimitController", "gameRoundStarting() pkg=".concat(packageName));
                        break;
                    }
                    break;
                }
                case 1: {
                    if (AppUtils.isNotNull("UsageWatcher onGameStatusChange", controller)) {
                        final AppLimitController appLimitController = controller;
                        Logger.debug("AppLimitController", "gameRoundStopped() pkg=".concat(packageName));
                        AsyncUtil.post(new LimitTask(appLimitController, packageName, 7));
                        break;
                    }
                    break;
                }
            }
        }

        @Override
        public final void onSystemShutDown() {
            Logger.info("UsageWatcher", "onSystemShutDown");
            final Context context = UsageWatcher.this.context;
            // init runs before the flag is read; when the flag is still false, no work is
            // cancelled and only a log line is written.
            WorkUtils.init(context);
            if (WorkUtils.initialized) {
                WorkManagerImpl.getInstance(context).cancelAllWork();
                return;
            }
            Logger.info("WorkUtils", "cancel WorkManager is not init");
        }

        @Override
        public final void onPreNotifyEnterDisabledTime(final long time, final boolean calibrated) {
            if (AppUtils.isNotNull("UsageWatcher onPreNotifyEnterDisabledTime", controller)) {
                controller.preNotifyEnterDisabledTime(time, calibrated);
            }
        }

        @Override
        public final void onEnterDisabledTime(final List packages, final long time, final boolean calibrated) {
            if (AppUtils.isNotNull("UsageWatcher onEnterDisabledTime", controller)) {
                controller.enterDisabledTime(packages, time, calibrated);
            }
        }

        @Override
        public final void onPreventIndulgeActivity(final String packageName) {
            // Both prevent-indulge handlers take wall-clock time instead of TimeSource time, so no
            // calibration flag is read or passed on.
            final long currentTimeMillis = System.currentTimeMillis();
            if (AppUtils.isNotNull("UsageWatcher onPreventIndulgeActivity", controller)) {
                // Passing true here and false in the per-package variant below tells
                // onPreventIndulgeActivity which entry point was used.
                controller.onPreventIndulgeActivity(currentTimeMillis, packageName, true);
            }
        }

        @Override
        public final void onPreventIndulgeActivityByPkg(final String pkg) {
            final long currentTimeMillis = System.currentTimeMillis();
            if (AppUtils.isNotNull("UsageWatcher onPreventIndulgeActivity", controller)) {
                final AppLimitController appLimitController = controller;
                Logger.debug("AppLimitController", "onPreventIndulgeActivity(overload1) pkg=" + pkg + ", time=" + currentTimeMillis);
                appLimitController.onPreventIndulgeActivity(currentTimeMillis, pkg, false);
            }
        }

    }
}

/*
 * A ContentProvider used only as a cross-process entry point: the query, insert, update, delete
 * and getType overrides do nothing, and the work happens in call(). call() first checks the
 * caller. It then dispatches on the method string to start and bind the usage service, kill an
 * app, report today's used rounds, ignore an app's disabling once, record a limit delay, or report
 * a persist state. Delay inserts, user-id changes and data clears are posted to GuardExecutor, so
 * they finish after call() returns. The connection field is shared state, guarded by the
 * synchronized start method.
 */
package com.coloros.remoteguardservice.safecenter.appusage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.coloros.remoteguardservice.GuardServiceApp;
import com.coloros.remoteguardservice.startup.WellBeingControlService;

import applimit.AppLimit;
import autotime.AutoTimeReporter;
import com.coloros.remoteguardservice.app.apkinfo.ApkInfoUtils;
import app.apkinfo.Logger;
import compat.CompatLevel;
import delaytask.ChangeUserIdTask;
import delaytask.InsertDelayTask;
import disabletime.DisabledTimeManager;
import app.feature.FeatureSwitch;
import app.limit.AppLimitCache;
import app.limit.MediaWatcher;
import persist.PersistStateReporter;
import app.dorretra.DorreTraController;
import platform.OplusPlatform;
import guard.thread.GuardExecutor;
import app.time.TimeSource;
import app.cache.CallerGuard;
import app.cache.WellbeingAppLists;
import app.cache.TimeUtils;

public class AppUsageProvider extends ContentProvider {
    private static final String TAG = "AppUsageProvider";

    /**
     * Fallback for the "data" extra in insertAppDelay.
     */
    public static final int DEFAULT_TYPE;

    static {
        DEFAULT_TYPE = 0;
    }

    /**
     * call() matches the incoming method against these strings exactly, and any other string is
     * ignored.
     */
    private static final String METHOD_START_SERVICE = "METHOD_START_SERVICE";
    private static final String METHOD_KILL_GAME = "METHOD_KILL_GAME";
    private static final String METHOD_GET_APP_ROUND = "METHOD_GET_APP_ROUND";
    private static final String METHOD_REMOVE_APP_DISABLING = "METHOD_REMOVE_APP_DISABLING";
    private static final String METHOD_CHANGE_APP_USE_LIMIT_DELAY_ID = "METHOD_CHANGE_APP_USE_LIMIT_DELAY_ID";
    private static final String METHOD_DELETE_ALL_APP_USE_LIMIT_DELAY = "METHOD_DELETE_ALL_APP_USE_LIMIT_DELAY";
    private static final String METHOD_INSERT_APP_USE_LIMIT_DELAY = "METHOD_INSERT_APP_USE_LIMIT_DELAY";
    private static final String METHOD_PERSIST_START = "METHOD_PERSIST_START";
    private static final String METHOD_PERSIST_STOP = "METHOD_PERSIST_STOP";
    /**
     * Null until the first successful bind; after that it is reused so the service is bound only
     * once per provider instance.
     */
    private ServiceConnection connection;

    @Override
    public final boolean onCreate() {
        return false;
    }

    /**
     * These CRUD overrides return null or 0, so the provider exposes no table through them.
     */
    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final Bundle call(String method, final String arg, final Bundle extras) {
        Logger.debug(TAG, "call method:" + method);
        try {
            // Runs before any dispatch; if it throws, the catch below logs the exception and no
            // method is handled.
            CallerGuard.checkCallerPermission(getContext(), getCallingPackage());
            // A null method makes the String switch throw a NullPointerException, which is caught
            // and logged like any other failure.
            switch (method) {
                case METHOD_START_SERVICE:
                    startAppUsageService();
                    break;
                case METHOD_KILL_GAME:
                    killGame(extras);
                    break;
                case METHOD_GET_APP_ROUND:
                    // The only branch that returns its own Bundle; every other branch ends at
                    // super.call.
                    return getGameRound(extras);
                case METHOD_REMOVE_APP_DISABLING:
                    ignoreAppDisablingOnce(method, extras);
                    break;
                case METHOD_INSERT_APP_USE_LIMIT_DELAY:
                    insertAppDelay(extras);
                    break;
                // Start and stop both report the persist state, reschedule the config update and
                // then resync the auto-time flag; they differ only in the reported value (1 or 0)
                // and in which of the first two steps runs first.
                case METHOD_PERSIST_START:
                    DorreTraController.getInstance(getContext()).scheduleUpdateConfig();
                    PersistStateReporter.report(1, getContext(), getContext().getPackageName());
                    syncTimeAutoFlag();
                    break;
                case METHOD_PERSIST_STOP:
                    PersistStateReporter.report(0, getContext(), getContext().getPackageName());
                    DorreTraController.getInstance(getContext()).scheduleUpdateConfig();
                    syncTimeAutoFlag();
                    break;
                case METHOD_CHANGE_APP_USE_LIMIT_DELAY_ID:
                    if (extras == null) {
                        Logger.warn(TAG, "handleInsertAppDelay:  extras == null");
                    } else {
                        // Bundle.getLong returns 0 when "user_id" is absent.
                        long userId = extras.getLong("user_id");
                        Logger.warn(TAG, "changeAppDelayId:  userId =" + userId);
                        // Runs on the executor, so the id change may happen after this call has
                        // returned.
                        GuardExecutor.post(new ChangeUserIdTask(this, userId, 0));
                    }
                    break;
                case METHOD_DELETE_ALL_APP_USE_LIMIT_DELAY:
                    Logger.warn(TAG, "handleDeleteAllAppDelay");
                    // The provider is passed as the target; AppUsageTask casts it back to
                    // AppUsageProvider for the clear-data branch.
                    GuardExecutor.post(new AppUsageTask(AppUsageTask.CODE_CLEAR_DATA, this));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
        }
        // ContentProvider's default call returns null, so callers of every method except the round
        // query get null.
        return super.call(method, arg, extras);
    }

    /**
     * With null extras nothing is recorded. Otherwise missing int extras read as 0, except "data",
     * which falls back to DEFAULT_TYPE. A single timestamp is taken so that
     * delay_action_time_stamp and delay_date (an eight-digit year-month-day string) refer to the
     * same moment.
     */
    private void insertAppDelay(Bundle extras) {
        if (extras != null) {
            String clientId = extras.getString("client_id");
            String pkg = extras.getString("app_package");
            String appName = extras.getString("app_name");
            int data = extras.getInt("data", DEFAULT_TYPE);
            int delayType = extras.getInt("delay_limit_type");
            int round = extras.getInt("rounds");
            int delayTimes = extras.getInt("delay_times");
            int type = extras.getInt("type");
            long delayTimestamp = TimeSource.instance.currentTimeMillis();
            String dayS = TimeUtils.formatTimestamp("yyyyMMdd", delayTimestamp);
            ContentValues cv = new ContentValues();
            cv.put("client_id", clientId);
            cv.put("app_package", pkg);
            cv.put("app_name", appName);
            cv.put("data", data);
            cv.put("delay_limit_type", delayType);
            cv.put("rounds", round);
            cv.put("delay_times", delayTimes);
            cv.put("type", type);
            cv.put("delay_action_time_stamp", delayTimestamp);
            cv.put("delay_date", dayS);

            // Both the ContentValues and the raw values go to the task, which runs later on
            // GuardExecutor.
            GuardExecutor.post(new InsertDelayTask(this, cv, clientId, pkg, appName, data, delayType, round, delayTimes,
                    type, delayTimestamp, dayS));
        }
    }

    private static void killGame(Bundle bundle) {
        // Clears the caller's identity so killApp runs with this process's own identity; the
        // finally block restores it even if the kill throws.
        long token = Binder.clearCallingIdentity();
        try {
            if (bundle != null) {
                try {
                    // A missing key yields "", so absent and empty names both take the log-only
                    // branch.
                    String pkg = bundle.getString("extra_pkg_name", "");
                    if (TextUtils.isEmpty(pkg)) {
                        Logger.info(TAG, "kill package is null");
                    } else {
                        MediaWatcher.INSTANCE.killApp(MediaWatcher.NO_FLAG, pkg);
                    }
                } catch (Throwable e) {
                    Logger.warn(TAG, "kill package failed! " + e.getMessage());
                }
            }
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    /**
     * Returns an empty Bundle when extras are null, the package is empty, or today has no cached
     * limit; otherwise it returns "game_round" with the used rounds. The package key here is
     * "extra_package", unlike killGame's "extra_pkg_name".
     */
    private Bundle getGameRound(Bundle extras) {
        Bundle re = new Bundle();
        if (extras != null) {
            String pkg = extras.getString("extra_package", "");
            if (!TextUtils.isEmpty(pkg)) {
                String day =
                        TimeUtils.formatTimestamp("yyyyMMdd", TimeSource.instance.currentTimeMillis());
                AppLimit limit = AppLimitCache.getInstance(getContext()).getLimit(day, pkg);
                if (limit != null) {
                    re.putInt("game_round", limit.getUsedRounds());
                }
            }
        }
        return re;
    }

    /**
     * methodName is only logged; the effect is to add the package to the ignored set, and empty or
     * missing names are skipped.
     */
    private void ignoreAppDisablingOnce(String methodName, Bundle extras) {
        if (extras != null) {
            String pkg = extras.getString("package_name");
            Logger.debug(TAG, "handleIgnoreAppDisablingOnce " + methodName + "," + pkg);
            if (!TextUtils.isEmpty(pkg)) {
                DisabledTimeManager.getInstance(getContext()).addIgnoredPackage(pkg);
            }
        }
    }

    private synchronized void startAppUsageService() {
        try {
            // The service is started first so it outlives the binding. BIND_IMPORTANT then raises
            // its priority while bound. It is bound once; the binding stays for later starts.
            Intent intent = new Intent(getContext(), WellBeingControlService.class);
            getContext().startService(intent);
            if (connection == null) {
                ServiceConnection newConnection = new AppUsageConnection();
                getContext().bindService(intent, newConnection, Context.BIND_IMPORTANT);
                // Assigned only after bindService returns, so if binding throws, connection stays
                // null and the next start tries to bind again.
                connection = newConnection;
            }
        } catch (Exception e) {
            Logger.warn(TAG, "bind AppUsageService failed! " + e.getMessage());
        }
    }

    /**
     * Does nothing unless the device supports the feature. When the switch is on, it writes 1 to
     * the auto-time and auto-timezone global settings through one of two content resolvers, chosen
     * by platform, and reports 1 even if the write failed. When the switch is off, it writes no
     * settings and reports 0.
     */
    private void syncTimeAutoFlag() {
        if (!WellbeingAppLists.isMelreLioSupported(getContext())) {
            return;
        }
        boolean enable = FeatureSwitch.isEnabled(getContext());
        if (enable) {
            try {
                if (ApkInfoUtils.isOplusPlatform()) {
                    // Settings.Global.AUTO_TIME and AUTO_TIME_ZONE are the same keys as the
                    // literal strings used in the other branch.
                    Settings.Global.putInt(GuardServiceApp.getInstance().getContentResolver(), Settings.Global.AUTO_TIME, 1);
                    Settings.Global.putInt(GuardServiceApp.getInstance().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
                } else {
                    int version = OplusPlatform.VERSION;
                    int level = CompatLevel.LEVEL;
                    Settings.Global.putInt(com.oplus.prinodor.Prinodor.getContext().getContentResolver(), "auto_time", 1);
                    Settings.Global.putInt(com.oplus.prinodor.Prinodor.getContext().getContentResolver(), "auto_time_zone", 1);
                }
            } catch (Throwable e) {
                Logger.warn("InstructionExecutor", "setTimeAutoFlag failed! " + e.getMessage());
            }
            AutoTimeReporter.report(1);
        } else {
            AutoTimeReporter.report(0);
        }
    }
}

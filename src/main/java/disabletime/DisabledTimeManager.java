/*
 * Runs a daily or one-off disabled-time window: it loads the schedule into settings, decides
 * whether the current moment lies inside the window, tells weakly held listeners to enter or leave
 * it, and queues work to check again at the window's next start or end. Time and date broadcasts,
 * the custom disabled-time action and the settings observer all lead to monitorTimeDisabled. That
 * method first cancels the three pending alarms and the three worker classes, then schedules fresh
 * ones, so each pass replaces the previous plan. Broadcasts are moved onto a dedicated handler
 * thread, while listener callbacks run on whichever thread calls monitorTimeDisabled.
 */
package disabletime;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.ArraySet;

import androidx.lifecycle.LiveData;
import androidx.work.Constraints;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.impl.WorkManagerImpl;

import com.coloros.remoteguardservice.worker.EndWorker;
import com.coloros.remoteguardservice.worker.PerNotifyWorker;
import com.coloros.remoteguardservice.worker.StartWorker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.apkinfo.Logger;
import app.cache.AsyncUtil;
import app.cache.WellbeingAppLists;
import app.cache.TimeUtils;
import app.cache.TimeZoneConstants;
import app.initstate.WorkUtils;
import app.time.TimeSource;
import app.obdeno.Reloadable;
import applimit.DisabledTimeSettings;
import guard.prefs.PreferencesUtil;
import wellbeing.limit.ActionUris;

/**
 * One instance per process, built by getInstance; the context passed on the first call is the one
 * kept for every later call.
 */
@SuppressLint("WrongConstant")
public final class DisabledTimeManager implements Reloadable {
    /**
     * Accepts only the four actions it registers for and hands each match to the handler thread,
     * so onReceive returns quickly.
     */
    final class DisabledTimeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // The shared action list is filled on the first broadcast; the isEmpty check stops
                // later broadcasts from appending duplicates.
                ArrayList arrayList = DisabledTimeManager.receivedActions;
                if (arrayList.isEmpty()) {
                    arrayList.add("android.intent.action.TIME_SET");
                    arrayList.add("android.intent.action.TIMEZONE_CHANGED");
                    arrayList.add("android.intent.action.DATE_CHANGED");
                    arrayList.add("com.coloros.safecenter.appusage.disabledtime");
                }
                if (arrayList.contains(intent.getAction())) {
                    // The intent travels as the message object because handleSelfMessage ignores
                    // messages whose object is not an Intent.
                    Message obtainMessage = DisabledTimeManager.getHandler(DisabledTimeManager.this).obtainMessage(0, intent);
                    obtainMessage.sendToTarget();
                }
            }
        }
    }

    /**
     * Runs on the disable_time HandlerThread; every message goes to handleSelfMessage whatever its
     * what value is.
     */
    final class DisabledTimeHandler extends Handler {
        public DisabledTimeHandler(Looper looper) {
            super(looper);
        }

        @Override // android.os.Handler
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            DisabledTimeManager.handleSelfMessage(DisabledTimeManager.this, message);
        }
    }

    /**
     * One delivery to a single listener; notifyListeners applies the same callback to each live
     * listener in turn.
     */
    interface DisabledTimeCallback {
        void notify(DisabledTimeListener listener);
    }

    /**
     * Volatile so that the unsynchronized first check in getInstance sees a fully built instance.
     */
    private static volatile DisabledTimeManager instance = null;
    private static final ArrayList receivedActions = new ArrayList();
    private Context context;
    /**
     * Holds WeakReference entries, so a listener no longer referenced elsewhere stops receiving
     * callbacks; copy-on-write lets notifyListeners iterate while listeners are added or removed.
     */
    private CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    /**
     * Stays null if creating the handler thread failed, in which case the receiver cannot forward
     * broadcasts.
     */
    private Handler handler;
    private DisabledTimeReceiver receiver;
    private ContentObserver settingsObserver;
    /**
     * Null until first loaded; monitorTimeDisabled and getIgnoredPackages reload it on demand.
     */
    private DisabledTimeSettings settings;
    /**
     * When true, checkOrReadSettings stops retrying the settings load.
     */
    private volatile boolean settingsLoaded = false;

    /**
     * Handler setup and registration sit in separate try blocks, so a failure in one still lets
     * the other complete.
     */
    private DisabledTimeManager(Context context) {
        Logger.info("DisabledTimeManager", "<start>");
        this.context = context;
        try {
            HandlerThread handlerThread = new HandlerThread("disable_time");
            handlerThread.start();
            this.handler = new DisabledTimeHandler(handlerThread.getLooper());
        } catch (Exception e) {
            Logger.error("DisabledTimeManager", "initHandler failed");
        }
        try {
            // Observer callbacks run on the AsyncUtil handler, not on the disable_time thread.
            this.settingsObserver = new SettingsChangeObserver(this, AsyncUtil.getHandler());
            context.getContentResolver().registerContentObserver(ActionUris.AutoTime.uri, true, this.settingsObserver);
            context.getContentResolver().registerContentObserver(ActionUris.TimeZoneSetting.uri, true, this.settingsObserver);
            this.receiver = new DisabledTimeReceiver();
            IntentFilter intentFilter = new IntentFilter("com.coloros.safecenter.appusage.disabledtime");
            intentFilter.addAction("android.intent.action.TIME_SET");
            intentFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
            intentFilter.addAction("android.intent.action.DATE_CHANGED");
            // Registered on the application context so the receiver is not tied to the caller's
            // context; senders must hold the given permission, and the export flag admits
            // broadcasts from other apps.
            context.getApplicationContext().registerReceiver(this.receiver, intentFilter, "oppo.permission.OPPO_COMPONENT_SAFE", null, Context.RECEIVER_EXPORTED);
        } catch (Exception e) {
            util.StringHelper.logError(e, new StringBuilder("doRegister "), "DisabledTimeManager");
        }
    }

    /**
     * Static accessors used by the observer and the inner classes to reach private state.
     */
    static Context getContext(DisabledTimeManager dm) {
        return dm.context;
    }

    static Handler getHandler(DisabledTimeManager dm) {
        return dm.handler;
    }

    /**
     * EXTRA_TYPE selects the case for the custom action: 2 tells listeners a window is coming
     * without re-evaluating, 0 re-evaluates at a start, and 1 re-evaluates at an end after side
     * effects; a missing extra reads as -1 and does nothing.
     */
    static void handleSelfMessage(DisabledTimeManager dm, Message message) {
        dm.getClass();
        if (message == null || message.obj == null || !(message.obj instanceof Intent)) {
            return;
        }
        Intent intent = (Intent) message.obj;
        String action = intent.getAction();
        int intExtra = intent.getIntExtra("EXTRA_TYPE", -1);
        Logger.info("DisabledTimeManager", "handleSelfMsg " + action + " , type = " + intExtra);
        if ("com.coloros.safecenter.appusage.disabledtime".equals(action)) {
            if (intExtra == 2) {
                dm.notifyListeners(new UpcomingDisabledTimeNotifier(dm));
            }
            if (intExtra == 0 || intExtra == 1) {
                if (intExtra == 1) {
                    Context context = dm.context;
                    Uri uri = ActionUris.uri;
                    // Ending a window wipes the extra packages stored by addIgnoredPackage, so
                    // they do not carry into the next window; an end broadcast of type 1 is then
                    // forwarded to a separate package.
                    PreferencesUtil.getDeviceProtectedPrefs(context, "sp_disabled_time_ignore").edit().clear().apply();
                    Intent wellbeingIntent = new Intent("com.coloros.safecenter.appusage.disabledtime");
                    wellbeingIntent.setPackage("com.coloros.digitalwellbeing");
                    wellbeingIntent.putExtra("EXTRA_TYPE", 1);
                    context.sendBroadcast(wellbeingIntent);
                }
                dm.monitorTimeDisabled();
                return;
            }
            return;
        }
        // A change to the clock, date or zone makes the scheduled times stale, so the whole plan
        // is rebuilt.
        if ("android.intent.action.TIME_SET".equals(action) || "android.intent.action.DATE_CHANGED".equals(action) || "android.intent.action.TIMEZONE_CHANGED".equals(action)) {
            dm.monitorTimeDisabled();
        }
    }

    static void refreshFromObserver(DisabledTimeManager dm) {
        dm.monitorTimeDisabled();
    }

    static void reloadSettingsFromObserver(DisabledTimeManager dm) {
        dm.updateDisabledTimeSettings();
    }

    static ArrayList getReceivedActions() {
        return receivedActions;
    }

    /**
     * The pre-notification is queued 300000 ms (five minutes) before start, only if that moment is
     * still ahead and checkWeekday is true; for a start at 22:00 with the time now 21:58, only the
     * start worker is queued.
     */
    private void scheduleStartAlarm(long startTime, boolean checkWeekday) {
        Logger.info("DisabledTimeManager", "alarmOnStart start " + startTime);
        long preNotificationTime = startTime - 300000;
        if (preNotificationTime >= System.currentTimeMillis() && checkWeekday) {
            scheduleWork(PerNotifyWorker.class, preNotificationTime);
        }
        scheduleWork(StartWorker.class, startTime);
    }

    /**
     * The request code is type, because intent matching ignores extras and the three intents
     * differ only in EXTRA_TYPE; a failed cancel is logged, not thrown.
     */
    private void cancelAlarm(Intent intent, int type) {
        AlarmManager alarmManager = (AlarmManager) this.context.getSystemService("alarm");
        try {
            alarmManager.cancel(PendingIntent.getBroadcast(this.context, type, intent, PendingIntent.FLAG_MUTABLE));
            Logger.info("DisabledTimeManager", "cancel alarm succeed " + type + " , " + intent);
        } catch (Exception e) {
            Logger.info("DisabledTimeManager", "cancel alarm failed " + type + " , " + intent);
        }
    }

    /**
     * Adds the end offset to the start of currentTime's day; for a window of 22:00 to 07:00,
     * today's 07:00 is not after today's 22:00, so the end becomes tomorrow's 07:00, and equal
     * start and end give a 24-hour window. Returns 0 without settings.
     */
    private long computeEndTime(long currentTime) {
        DisabledTimeSettings currentSettings = this.settings;
        if (currentSettings != null) {
            long timeEndOfDay = currentSettings.getTimeEndOfDay();
            long timeEnd = TimeUtils.getStartOfDay(currentTime) + timeEndOfDay;
            // an end at or before the start lies on the next day
            return timeEnd <= computeStartTime(currentTime) ? timeEnd + 86400000L : timeEnd;
        }
        return 0L;
    }

    /**
     * Double-checked locking ensures that only the first caller's context builds the instance.
     */
    public static DisabledTimeManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DisabledTimeManager.class) {
                if (instance == null) {
                    instance = new DisabledTimeManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Adds the configured start offset to the start of currentTime's day; returns 0 without
     * settings.
     */
    private long computeStartTime(long currentTime) {
        DisabledTimeSettings currentSettings = this.settings;
        if (currentSettings != null) {
            long timeStartOfDay = currentSettings.getTimeStartOfDay();
            return TimeUtils.getStartOfDay(currentTime) + timeStartOfDay;
        }
        return 0L;
    }

    /**
     * Picks the window that matters at currentTime: empty when the method is 0, the saved one-off
     * range when no day is selected, yesterday's window if yesterday is planned and still running,
     * today's window if today is planned, and otherwise a window shifted so that its start lies
     * after currentTime.
     */
    private TimeRange computeDisabledRange(long currentTime) {
        if (this.settings != null) {
            if (this.settings.getMethod() == 0) {
                return TimeRange.empty();
            }
            Logger.info("DisabledTimeManager", "monitorTimeDisabled day isValidOnce" + (this.settings != null ? this.settings.isNoDaySelected() : false));
            if (this.settings != null && this.settings.isNoDaySelected()) {
                long[] savedValidOnceTimeRange = ActionUris.getSavedValidOnceTimeRange(this.context);
                // Index 0 holds the saved start and index 1 the saved end.
                return TimeRange.of(savedValidOnceTimeRange[0], savedValidOnceTimeRange[1], currentTime);
            }
            Calendar nowCalendar = Calendar.getInstance(TimeZoneConstants.defaultZone);
            nowCalendar.setTimeInMillis(currentTime);
            long startTime = computeStartTime(currentTime);
            long endTime = computeEndTime(currentTime);
            int daysOfWeek = this.settings.getDaysOfWeek();
            // Yesterday's weekday comes from stepping back 86400000 ms; for a window of 22:00 to
            // 07:00 and a time of Tuesday 02:00, a planned Monday gives Monday 22:00 to Tuesday
            // 07:00, which is returned even if Tuesday is not planned.
            nowCalendar.setTimeInMillis(currentTime - 86400000L);
            int weekDay = nowCalendar.get(Calendar.DAY_OF_WEEK);
            long yesterdayStart = startTime - 86400000L;
            long yesterdayEnd = endTime - 86400000L;
            // a plan started yesterday may still be running
            if ((TimeUtils.weekDayToBit(weekDay) & daysOfWeek) != 0) {
                TimeRange yesterdayRange = TimeRange.of(yesterdayStart, yesterdayEnd, currentTime);
                if (yesterdayRange.isInRange()) {
                    Logger.debug("DisabledTimeManager", "monitorTimeDisabled check plan start from yesterday " + TimeUtils.formatTimestamp("yyyyMMdd HH:mm:ss", yesterdayStart) + " to " + TimeUtils.formatTimestamp("yyyyMMdd HH:mm:ss", yesterdayEnd) + " , now " + TimeUtils.formatTimestamp("yyyyMMdd HH:mm:ss", currentTime));
                    return yesterdayRange;
                }
            }
            nowCalendar.setTimeInMillis(currentTime);
            int todayWeekDay = nowCalendar.get(Calendar.DAY_OF_WEEK);
            Logger.info("DisabledTimeManager", "monitorTimeDisabled day timeStart=" + startTime + ",currentTime=" + currentTime + ",timeEnd= " + endTime);
            StringBuilder sb = new StringBuilder("monitorTimeDisabled day now = ");
            sb.append(TimeUtils.getWeekDayName(todayWeekDay));
            sb.append(" , planed days = ");
            sb.append(TimeUtils.getWeekDaysString(daysOfWeek));
            Logger.info("DisabledTimeManager", sb.toString());
            // A planned day returns today's window even after it has ended; the caller then moves
            // the next start forward by a day.
            if ((daysOfWeek & TimeUtils.weekDayToBit(todayWeekDay)) != 0) {
                return TimeRange.of(startTime, endTime, currentTime);
            }
            long dayOffset;
            // On an unplanned day, a start still ahead keeps today's window, while a start already
            // passed moves it a day; at 23:00 with a 22:00 start the result begins at 22:00
            // tomorrow.
            if (startTime > currentTime) {
                dayOffset = 0L;
            } else {
                dayOffset = 86400000L;
            }
            return TimeRange.of(startTime + dayOffset, endTime + dayOffset, currentTime);
        }
        return TimeRange.empty();
    }

    /**
     * Synchronized, so passes from the handler thread, the observer and public callers never
     * overlap.
     */
    private synchronized void monitorTimeDisabled() {
        // Reloads when settings are missing or isReadRealValue reports false.
        if (this.settings == null || !this.settings.isReadRealValue()) {
            updateDisabledTimeSettings();
        }
        Logger.debug("DisabledTimeManager", "monitorTimeDisabled settings= " + this.settings);
        long now = System.currentTimeMillis();
        // Read once so that every notification in this pass carries the same calibration flag.
        boolean isCalibrated = TimeSource.instance.isCalibrated();
        Logger.debug("DisabledTimeManager", "monitorTimeDisabled now " + now + " , calibrated " + isCalibrated);
        // Each intent must repeat the action, package, flags and request code used when its alarm
        // was set, or cancel will not find that alarm.
        Intent preNotifyIntent = new Intent("com.coloros.safecenter.appusage.disabledtime");
        preNotifyIntent.setPackage("com.coloros.remoteguardservice");
        preNotifyIntent.putExtra("EXTRA_TYPE", 2);
        preNotifyIntent.addFlags(util.AppUtils.getIntentFlag());
        cancelAlarm(preNotifyIntent, 2);
        Intent startIntent = new Intent("com.coloros.safecenter.appusage.disabledtime");
        startIntent.setPackage("com.coloros.remoteguardservice");
        startIntent.putExtra("EXTRA_TYPE", 0);
        startIntent.addFlags(util.AppUtils.getIntentFlag());
        cancelAlarm(startIntent, 0);
        Intent endIntent = new Intent("com.coloros.safecenter.appusage.disabledtime");
        endIntent.setPackage("com.coloros.remoteguardservice");
        endIntent.putExtra("EXTRA_TYPE", 1);
        endIntent.addFlags(util.AppUtils.getIntentFlag());
        cancelAlarm(endIntent, 1);
        // Pending workers are cancelled before any new ones are scheduled, so at most one of each
        // class stays queued after the pass.
        WorkUtils.cancelWork(this.context, EndWorker.class);
        WorkUtils.cancelWork(this.context, StartWorker.class);
        WorkUtils.cancelWork(this.context, PerNotifyWorker.class);
        // Method 0 turns the feature off: listeners get an exit carrying only the configured
        // whitelist, and no work is scheduled.
        if (this.settings.getMethod() == 0) {
            Logger.debug("DisabledTimeManager", "monitorTimeDisabled method is off,return");
            ArrayList<DisabledTimeSettings.WhiteListPackage> whiteListPackages = this.settings.getWhiteListPackages();
            ArrayList packages = new ArrayList();
            if (whiteListPackages != null) {
                for (DisabledTimeSettings.WhiteListPackage whiteListPackage : whiteListPackages) {
                    packages.add(whiteListPackage.getPackageName());
                }
            }
            notifyListeners(new ExitDisabledTimeNotifier(packages, now, isCalibrated));
            return;
        }
        Calendar nowCalendar = Calendar.getInstance(TimeZoneConstants.defaultZone);
        nowCalendar.setTimeInMillis(now);
        int weekDay = nowCalendar.get(Calendar.DAY_OF_WEEK);
        int daysOfWeek = this.settings.getDaysOfWeek();
        long startTime = computeStartTime(now);
        long endTime = computeEndTime(now);
        Logger.debug("DisabledTimeManager", "monitorTimeDisabled day now =" + TimeUtils.getWeekDayName(weekDay) + " , planed days=" + TimeUtils.getWeekDaysString(daysOfWeek) + " , current=" + now + " format=" + TimeUtils.formatTimestamp("yyyyMMdd HH:mm:ss", now) + " , start=" + startTime + " format=" + TimeUtils.formatTimestamp("yyyyMMdd HH:mm:ss", startTime) + " , end=" + endTime + " format=" + TimeUtils.formatTimestamp("yyyyMMdd HH:mm:ss", endTime));
        // With no day selected the window runs once: the first pass saves today's window, and
        // later passes reuse it until the observer clears it.
        if (this.settings != null ? this.settings.isNoDaySelected() : false) {
            Logger.debug("DisabledTimeManager", "isValidOnce");
            if (!ActionUris.hasSavedValidOnceTimeRange(this.context)) {
                saveValidOnceTimeRange(now);
            }
            long[] savedValidOnceTimeRange = ActionUris.getSavedValidOnceTimeRange(this.context);
            long start = savedValidOnceTimeRange[0];
            long end = savedValidOnceTimeRange[1];
            Logger.debug("DisabledTimeManager", "isValidOnce start=" + start + ",end=" + end + ",current=" + now + " formatted:" + TimeUtils.formatTimestamp("yyyyMMdd HH:mm:ss", start) + " to " + TimeUtils.formatTimestamp("yyyyMMdd HH:mm:ss", end) + ",now " + TimeUtils.formatTimestamp("yyyyMMdd HH:mm:ss", now));
            if (TimeRange.of(start, end, now).isInRange()) {
                Logger.debug("DisabledTimeManager", "isValidOnce in duration");
                ArrayList ignoredPackages = getIgnoredPackages();
                notifyListeners(new ActiveTimeNotifier(ignoredPackages, now, isCalibrated));
                // Scheduled 10 ms past the end so that the next check falls after the window has
                // closed.
                long endOfOnce = end + 10;
                Logger.info("DisabledTimeManager", "alarmOnEnd end " + endOfOnce);
                scheduleWork(EndWorker.class, endOfOnce);
                return;
            }
            // The one-off window has not begun, so the start worker is queued and the
            // pre-notification is allowed.
            if (now < start) {
                Logger.debug("DisabledTimeManager", "isValidOnce before starting");
                ArrayList ignoredPackages = getIgnoredPackages();
                notifyListeners(new ExitDisabledTimeNotifier(ignoredPackages, now, isCalibrated));
                scheduleStartAlarm(start, true);
                return;
            }
            // After the one-off window nothing is scheduled; only a settings change or a time
            // broadcast triggers the next evaluation.
            Logger.debug("DisabledTimeManager", "isValidOnce out of the range");
            ArrayList ignoredPackages = getIgnoredPackages();
            notifyListeners(new ExitDisabledTimeNotifier(ignoredPackages, now, isCalibrated));
            return;
        }
        TimeRange computeDisabledRange = computeDisabledRange(now);
        if (computeDisabledRange.isInRange()) {
            Logger.info("DisabledTimeManager", "in duration");
            ArrayList ignoredPackages = getIgnoredPackages();
            // Listeners get the range's notify time rather than the current time.
            long notifyTime = computeDisabledRange.getNotifyTime();
            notifyListeners(new ActiveTimeNotifier(ignoredPackages, notifyTime, isCalibrated));
            Logger.debug("DisabledTimeManager", "post next checking time " + TimeUtils.formatTimestamp("yyyyMMdd HH:mm:ss", computeDisabledRange.getEndTime() + 10));
            long endOfRange = computeDisabledRange.getEndTime() + 10;
            Logger.info("DisabledTimeManager", "alarmOnEnd end " + endOfRange);
            scheduleWork(EndWorker.class, endOfRange);
            return;
        }
        Logger.info("DisabledTimeManager", "not in duration");
        ArrayList ignoredPackages = getIgnoredPackages();
        notifyListeners(new ExitDisabledTimeNotifier(ignoredPackages, now, isCalibrated));
        // A next start that is not after the current time moves forward a day; with a next start
        // of 08:00 today and a time of 23:30, the check is set for 08:00 tomorrow.
        long nextStartTime = now < computeDisabledRange.getNextStartTime() ? computeDisabledRange.getNextStartTime() : computeDisabledRange.getNextStartTime() + 86400000L;
        Logger.debug("DisabledTimeManager", "post next checking time " + TimeUtils.formatTimestamp("yyyyMMdd HH:mm:ss", nextStartTime));
        Calendar restartCalendar = Calendar.getInstance(TimeZoneConstants.defaultZone);
        restartCalendar.setTimeInMillis(nextStartTime);
        // The pre-notification is allowed only if the weekday of the next start is planned; the
        // start worker is queued either way.
        scheduleStartAlarm(nextStartTime, (TimeUtils.weekDayToBit(restartCalendar.get(Calendar.DAY_OF_WEEK)) & daysOfWeek) != 0);
    }

    /**
     * Iterates over an array snapshot of the list, skips null or cleared references, and logs each
     * listener's exception so that the remaining listeners are still notified; cleared references
     * stay in the list.
     */
    private void notifyListeners(DisabledTimeCallback callback) {
        if (!util.AppUtils.isEmpty(this.listeners)) {
            CopyOnWriteArrayList arrayList = this.listeners;
            for (WeakReference weakReference : (WeakReference[]) arrayList.toArray(new WeakReference[arrayList.size()])) {
                if (weakReference != null) {
                    try {
                        DisabledTimeListener listener = (DisabledTimeListener) weakReference.get();
                        if (listener != null) {
                            callback.notify(listener);
                        }
                    } catch (Exception e) {
                        util.StringHelper.logError(e, new StringBuilder("notifyListeners "), "DisabledTimeManager");
                    }
                }
            }
        } else {
            Logger.info("DisabledTimeManager", "notifyListeners failed empty listeners!");
        }
    }

    /**
     * Stores the window computed for timestamp's day as the one-off range; it takes the ActionUris
     * class lock that the observer takes when clearing, so a save and a clear do not interleave.
     * Does nothing without settings.
     */
    private void saveValidOnceTimeRange(long timestamp) {
        if (this.settings != null) {
            long start = computeStartTime(timestamp);
            long end = computeEndTime(timestamp);
            Uri uri = ActionUris.uri;
            synchronized (ActionUris.class) {
                SharedPreferences.Editor editor = PreferencesUtil.getDeviceProtectedPrefs(context, "sp_diabled_time_once").edit();
                editor.putLong("key_disabled_time_once_start", start);
                editor.putLong("key_disabled_time_once_end", end);
                editor.apply();
                Logger.debug("DisabledTimeConfigs", "saveValidOnceTimeRange " + start + "," + end);
            }
        }
    }

    @SuppressLint("RestrictedApi")
    private void scheduleWork(Class<? extends ListenableWorker> cls, long targetTime) {
        // An empty constraint set means the work waits on no device condition.
        Constraints constraints = new Constraints.Builder().build();
        WorkUtils.init(context);
        if (!WorkUtils.initialized) {
            Logger.info("WorkUtils", "setWork  WorkManager is not init");
            return;
        }
        String canonicalName = cls.getCanonicalName();
        // wait until pending work with the same name has been cancelled
        if (!WorkManagerImpl.getInstance(context).getWorkDatabase().workSpecDao().getUnfinishedWorkWithTag(canonicalName).isEmpty()) {
            Operation statusHolder = WorkManagerImpl.getInstance(context).cancelAllWorkByTag(canonicalName);
            boolean isDone = false;
            while (!isDone) {
                Logger.info("WorkUtils", " isDone " + isDone);
                try {
                    Thread.sleep(10L);
                    // The LiveData value is read directly without an observer, so it stays null
                    // until the operation posts a state, and the loop keeps polling.
                    LiveData stateData = statusHolder.getState();
                    if (stateData != null) {
                        Operation.State workState = (Operation.State) stateData.getValue();
                        if (workState != null) {
                            isDone = workState.equals(Operation.SUCCESS);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // The delay is measured from the current time; a target of 22:00:00.010 at 21:00 gives
        // 3600010 ms.
        long delayTime = targetTime - System.currentTimeMillis();
        Logger.info("WorkUtils", "setWork " + targetTime + " ,delayTime :" + delayTime + " " + canonicalName);
        // The tag is the class's canonical name, which is also what the cancel step above searches
        // for.
        OneTimeWorkRequest requestBuild = new OneTimeWorkRequest.Builder(cls).setConstraints(constraints).addTag(canonicalName).setInitialDelay(delayTime, TimeUnit.MILLISECONDS).build();
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(context.getApplicationContext());
        workManager.getClass();
        workManager.enqueue(Collections.singletonList(requestBuild));
    }

    /**
     * Synchronized on the manager, so a reload never overlaps a pass of monitorTimeDisabled.
     */
    private synchronized void updateDisabledTimeSettings() {
        this.settings = ActionUris.getDisabledTimeSettings(this.context);
        Logger.debug("DisabledTimeManager", "updateDisabledTimeSettings");
    }

    /**
     * Stored weakly, so the caller must keep its own strong reference; adding the same listener
     * twice gives two entries and two callbacks.
     */
    public final void addListener(DisabledTimeListener dl) {
        if (this.listeners == null) {
            this.listeners = new CopyOnWriteArrayList();
        }
        this.listeners.add(new WeakReference(dl));
    }

    /**
     * Retries the load and evaluation while settings are missing, not read from the real source,
     * or lacking a whitelist, unless setSettingsLoaded(true) was called.
     */
    public final void checkOrReadSettings() {
        if ((this.settings == null || !this.settings.isReadRealValue() || this.settings.getWhiteListPackages() == null) && !this.settingsLoaded) {
            Logger.info("DisabledTimeManager", "checkOrReadDisabledTimeSettings retry load updateDisabledTimeSettings");
            updateDisabledTimeSettings();
            monitorTimeDisabled();
        }
    }

    /**
     * Merges the minors-mode whitelist, the configured whitelist, the live wallpaper picker and
     * the stored extra packages into a set, which removes duplicates but gives no order; the
     * result always contains at least the wallpaper picker.
     */
    public final synchronized ArrayList getIgnoredPackages() {
        ArraySet arraySet = new ArraySet();
        if (this.settings == null) {
            updateDisabledTimeSettings();
        }
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(context, "context");
        ContentResolver contentResolver = context.getContentResolver();
        boolean minorsModeEnabled = false;
        // Minors mode counts only when both secure settings equal 1.
        if (Settings.Secure.getInt(contentResolver, "minors_mode", 0) == 1) {
            if (Settings.Secure.getInt(context.getContentResolver(), "minors_mode_enabled", 0) == 1) {
                minorsModeEnabled = true;
            }
            Logger.debug("MinorsModeUtils", "getMinorsModeState: " + minorsModeEnabled);
            if (minorsModeEnabled) {
                arraySet.addAll(WellbeingAppLists.getMinorsModeWhiteList(this.context));
            }
        }
        if (this.settings != null && this.settings.getWhiteListPackages() != null) {
            for (DisabledTimeSettings.WhiteListPackage whiteListPackage : (ArrayList<DisabledTimeSettings.WhiteListPackage>) this.settings.getWhiteListPackages()) {
                arraySet.add(whiteListPackage.getPackageName());
            }
        }
        arraySet.add("com.android.wallpaper.livepicker");
        Uri uri = ActionUris.uri;
        // The stored set is null until addIgnoredPackage has written one.
        Set<String> stringSet = PreferencesUtil.getDeviceProtectedPrefs(context, "sp_disabled_time_ignore").getStringSet("key_disabled_time_ignore", null);
        if (stringSet != null) {
            arraySet.addAll(stringSet);
        }
        ArrayList arrayList = new ArrayList();
        if (!arraySet.isEmpty()) {
            arrayList.addAll(arraySet);
        }
        return arrayList;
    }

    /**
     * Reads, extends and rewrites the stored set under the ActionUris class lock, then calls
     * refresh so listeners receive the new list.
     */
    public final void addIgnoredPackage(String pkg) {
        Uri uri = ActionUris.uri;
        synchronized (ActionUris.class) {
            Set<String> stringSet = PreferencesUtil.getDeviceProtectedPrefs(context, "sp_disabled_time_ignore").getStringSet("key_disabled_time_ignore", null);
            if (stringSet == null) {
                stringSet = new ArraySet<>();
            }
            stringSet.add(pkg);
            PreferencesUtil.getDeviceProtectedPrefs(context, "sp_disabled_time_ignore").edit().clear().putStringSet("key_disabled_time_ignore", stringSet).apply();
        }
        refresh();
    }

    /**
     * Uses the cached settings without reloading them, and neither schedules work nor notifies
     * listeners.
     */
    public final boolean isInDisabledTime(long currentTime) {
        Logger.info("DisabledTimeManager", "monitorTimeDisabled day timeStart，isInDisabledTime ");
        TimeRange computeDisabledRange = computeDisabledRange(currentTime);
        return computeDisabledRange.isInRange();
    }

    /**
     * Removes every entry whose referent is dl, compared by identity, so duplicate registrations
     * go together.
     */
    public final void removeListener(DisabledTimeListener dl) {
        CopyOnWriteArrayList arrayList = this.listeners;
        if (arrayList != null) {
            arrayList.removeIf(new ListenerRemovePredicate(dl));
        }
    }

    /**
     * Unlike reload, this method is not synchronized on the manager itself; both reload the
     * settings before re-evaluating.
     */
    public final void refresh() {
        updateDisabledTimeSettings();
        monitorTimeDisabled();
    }

    /**
     * Setting true stops checkOrReadSettings from retrying the load.
     */
    public final void setSettingsLoaded(boolean loaded) {
        this.settingsLoaded = loaded;
    }

    public final synchronized void reload() {
        updateDisabledTimeSettings();
        monitorTimeDisabled();
    }
}

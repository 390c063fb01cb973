/*
 * Handles app-limit events. When a time or game-round limit is reached, it caches the limit under
 * today's yyyyMMdd date, shows a mask if the app is in the foreground, and records the app in
 * preferences. Other callbacks send pre-notify broadcasts or forward disabled-time and phone-use
 * events to LimitNotifier. The constructor registers a listener with LimitNotifier, which uses it
 * to ask this class for disabled apps, prevent-indulge apps and masks. Package lists reported
 * through that listener are kept in static state and, via flushPendingPackages, handed to one
 * shared background handler that filters, saves and publishes them. The start*Timer methods arm
 * five-second per-package timers, which removeLimit cancels by name.
 */
package app.limit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Trace;
import android.provider.Settings;
import android.util.ArraySet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.apkinfo.Logger;
import app.cache.WellbeingAppLists;
import app.cache.TimeUtils;
import app.opener.EventRangeQuery;
import foreground.LimitAppRepository;
import app.dorretra.DorreTraController;
import app.scheduler.Scheduler;
import app.time.TimeSource;
import applimit.AppLimit;
import applimit.AppLimitRecord;
import applimit.AppLimitSetting;
import disabletime.DisabledTimeManager;
import guard.prefs.PreferencesUtil;
import wellbeing.limit.LimitActions;

public final class LimitActionProcessor implements LimitActionListener {
    /**
     * Latest package list reported through onLimitPackagesChanged. It is static, so every instance
     * and flushPendingPackages see the same list.
     */
    private static ArrayList<String> preventIndulgePackages;
    private Scheduler scheduler;

    private final Context context;
    /**
     * Static and created by the first constructor only. Later instances reuse its thread, and the
     * Context of the first instance.
     */
    private static LimitHandler handler;
    /**
     * Starts FALSE and is posted TRUE once LimitNotifier reports packages. flushPendingPackages
     * dispatches work to the handler only while this reads TRUE.
     */
    private static androidx.lifecycle.MutableLiveData<Boolean> timeGuarderInit = new androidx.lifecycle.MutableLiveData<>(Boolean.FALSE);

    public LimitActionProcessor(Context appContext, Scheduler scheduler) {
        context = appContext;
        // Only the first construction starts a HandlerThread. Its looper runs LimitHandler
        // messages off the caller's thread.
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("LimitActionProcessor");
            handlerThread.start();
            handler = new LimitHandler(appContext, handlerThread.getLooper());
        }
        this.scheduler = scheduler;
        // Each construction registers a new listener bound to this instance. LimitNotifier calls
        // back through it to get app lists and to show masks immediately.
        LimitNotifier.register(new LimitNotifier.Listener() {
            @Override
            public ArrayList getDisabledApps(List usableApps) {
                return LimitActionProcessor.getDisabledApps(LimitActionProcessor.this, usableApps);
            }

            @Override
            public ArrayList getDisabledAppsAt(long time) {
                return LimitActionProcessor.getDisabledAppsAt(LimitActionProcessor.this, time);
            }

            @Override
            public ArrayList getPreventIndulgeApps(Context context) {
                return LimitActionProcessor.getPreventIndulgeApps(LimitActionProcessor.this, context, false);
            }

            @Override
            public void showLimitUi(Context context, String packageName, FunctionLimit functionLimit) {
                showLimitUiNow(LimitActionProcessor.this, context, packageName, functionLimit);
            }

            @Override
            public void onLimitPackagesChanged(ArrayList<String> packages, List<String> removed) {
                // The static list is replaced, not merged. postValue sets the flag asynchronously
                // on the main thread, so observers see TRUE after this call returns.
                preventIndulgePackages = packages;
                timeGuarderInit.postValue(Boolean.TRUE);
                // Every package that left the limit set has its pending five-second timers
                // cancelled.
                for (String pkg : removed) {
                    removeLimit(pkg);
                }
            }
        });
        // observeForever has no lifecycle owner, so this observer stays attached until it is
        // explicitly removed.
        timeGuarderInit.observeForever(new EventRangeQuery(2));
    }

    public static androidx.lifecycle.MutableLiveData<Boolean> getTimeGuarderInit() {
        return timeGuarderInit;
    }

    /**
     * Caches the limit, even a null one, under today's date from TimeSource. It shows a mask and
     * records the app only when the alarm mode is 1 or 2, and always calls LimitNotifier.setDate
     * with that date last.
     */
    private void notifyLimitReached(String packageName, AppLimit limit, long delayed) {
        long time = TimeSource.instance.currentTimeMillis();
        String date = TimeUtils.formatTimestamp("yyyyMMdd", time);
        AppLimitCache.getInstance(context).putLimit(date, packageName, limit);
        if (limit != null) {
            AppLimitSetting setting = limit.getSetting();
            if (setting != null) {
                // getStatus resolves a combined limit type 3 into the real type that the reached
                // callback just stored on the record.
                int status = getStatus(limit);
                int alarmMode = setting.getAlarmMode();
                // Any other alarm mode skips both the mask and the preference entry, but the limit
                // stays cached.
                if (alarmMode == 1 || alarmMode == 2) {
                    Logger.debug("LimitActionProcessor", "show mask " + packageName + " , " + status);
                    FunctionLimit functionLimit = new FunctionLimit(1, status, limit);
                    showLimitUi(context, packageName, functionLimit, delayed);
                    PreferencesUtil.LimitAppsPref.insertLimitApp(context, date, packageName);
                }
            }
        }
        LimitNotifier.setDate(context, date);
    }

    /**
     * Sends an explicit-package broadcast carrying the bundle under "data". Any exception is
     * logged and swallowed, so callers always continue.
     */
    private static void sendLimitBroadcast(Context context, Bundle bundle) {
        try {
            Intent intent = new Intent();
            intent.setAction("oplus.intent.action.ALARM_APP_USE_LIMIT");
            intent.setPackage("com.coloros.digitalwellbeing");
            intent.addFlags(util.AppUtils.getIntentFlag());
            intent.putExtra("data", bundle);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            util.StringHelper.logError(e, new StringBuilder("send broadcast failed! "), "LimitActionProcessor");
        }
    }

    /**
     * Acts only when the package is the top activity; otherwise it just stops that package's
     * music. The FunctionLimit type selects the mask: 2 is disabled time, 1 is a time or game mask
     * chosen by limit type, 3 is the phone-use mask. Each mask gets a BundleCallback with its own
     * code.
     */
    private void showLimitUi(Context context, String name, FunctionLimit functionLimit, long delayed) {
        if (WellbeingAppLists.isTopActivity(context, name)) {
            Logger.debug("LimitActionProcessor", "limit ui , current on top " + name + ",type=" + functionLimit);
            int limitType = functionLimit.getType();
            switch (limitType) {
                case 2:
                    LimitActions.showLimitDisabledTimeUI(context, name, true, new BundleCallback(this, name, context, 0));
                    break;

                case 1:
                    int limitingType = functionLimit.getLimitType();
                    AppLimit limit = functionLimit.getAppLimit();
                    if (limitingType == 2) {
                        if (limit != null) {
                            // With no delay object the mask is given a delay of 0.
                            int delay = 0;

                            if (limit.getDelay() != null) {
                                delay = limit.getDelay().getData();
                            }
                            // getCount turns used time plus delayed into whole minutes. For
                            // example, 3,540,000 ms used plus 90,000 ms delayed gives 3,630,000 /
                            // 60,000 = 60, because the half minute is truncated.
                            LimitActions.showLimitTimeUI(
                                            context,
                                            name,
                                            getCount(limit, delayed),
                                            delay,
                                            true,
                                            new BundleCallback(this, name, context, 2));
                        }
                    } else if (limitingType == 1) {
                        // A game limit shows the rounds already used. Any other limit type shows
                        // nothing, and a null limit shows nothing in either branch.
                        if (limit != null) {
                            LimitActions.showLimitGameUI(
                                            context,
                                            name,
                                            limit.getUsedRounds(),
                                            true,
                                            new BundleCallback(this, name, context, 3));
                        }
                    }
                    break;

                // The phone-use mask here is always shown with the adjust option and never as
                // late.
                case 3:
                    boolean isLate = false;
                    boolean showAdjust = true;
                    LimitActions.showDorreTraUI(
                        context,
                        name,
                        showAdjust,
                        isLate,
                        new BundleCallback(this, name, context, 1));
                    break;

                // An unknown type is handled like an app that is not on top: its music is stopped
                // and the case is logged.
                default:
                    MediaWatcher.stopMusicOfPackage(name);
                    Logger.info("LimitActionProcessor", "limit ui , current not on top " + name
                        + ",type=" + functionLimit);
                    break;
            }
        } else {
            MediaWatcher.stopMusicOfPackage(name);
        }
    }

    /**
     * Arms a StopMusicTask to fire after 5000 ms under "PHONE_LIMIT_TIME_FIVE_SECONDS <package>",
     * then broadcasts the bundle immediately. The four start methods differ only in the name
     * prefix and task code (DorreTra 2, round 0, disabled 3, time 1). removeLimit cancels by these
     * exact names, so a prefix changed here must also change there.
     */
    public static void startDorreTraTimer(LimitActionProcessor processor, String key, Context context,
            Bundle bundle, String packageName) {
        String timerName = "PHONE_LIMIT_TIME_FIVE_SECONDS ".concat(packageName);
        StopMusicTask task = new StopMusicTask(key, 2);
        processor.scheduler.addTimer(timerName, task, 5000L);
        sendLimitBroadcast(context, bundle);
    }

    /**
     * Round-limit variant; it uses task code 0.
     */
    public static void startRoundLimitTimer(LimitActionProcessor processor, String key, Context context,
            Bundle bundle, String packageName) {
        String timerName = "ROUND_LIMIT_FIVE_SECONDS ".concat(packageName);
        StopMusicTask task = new StopMusicTask(key, 0);
        processor.scheduler.addTimer(timerName, task, 5000L);
        sendLimitBroadcast(context, bundle);
    }

    /**
     * Disabled-time variant; it uses task code 3.
     */
    public static void startDisabledTimeTimer(LimitActionProcessor processor, String key, Context context,
            Bundle bundle, String packageName) {
        String timerName = "DISABLE_TIME_FIVE_SECONDS ".concat(packageName);
        StopMusicTask task = new StopMusicTask(key, 3);
        processor.scheduler.addTimer(timerName, task, 5000L);
        sendLimitBroadcast(context, bundle);
    }

    /**
     * Time-limit variant; it uses task code 1.
     */
    public static void startTimeLimitTimer(LimitActionProcessor processor, String key, Context context,
            Bundle bundle, String packageName) {
        String timerName = "TIME_LIMIT_FIVE_SECONDS ".concat(packageName);
        StopMusicTask task = new StopMusicTask(key, 1);
        processor.scheduler.addTimer(timerName, task, 5000L);
        sendLimitBroadcast(context, bundle);
    }

    /**
     * Called with the flag value. When it is true and a package list exists, it copies the list
     * and, if timeGuarderInit currently reads TRUE, posts the copy to the handler as message 1
     * after 100 ms.
     */
    public static void flushPendingPackages(Boolean init) {
        Logger.info("LimitActionProcessor",
            "sTimeGuarderInit == " + init + " PreventIndulgePackages UnionArrayList or = "
                    + preventIndulgePackages);
        if (init && preventIndulgePackages != null) {
            Logger.info("LimitActionProcessor",
                "sTimeGuarderInit == " + init
                        + " PreventIndulgePackages UnionArrayList or = "
                        + util.AppUtils.collectionToString(preventIndulgePackages));
            // The copy lets LimitHandler strip unlimitable apps in place without altering the
            // shared static list.
            ArrayList<String> packages = new ArrayList<>(preventIndulgePackages);
            if (packages != null) {
                if (Boolean.TRUE.equals(timeGuarderInit.getValue())) {
                    // Dropping any queued message 1 first debounces bursts. Three flushes within
                    // 100 ms leave only the last list to be processed.
                    handler.removeMessages(1);
                    Message message = handler.obtainMessage(1, packages);
                    handler.sendMessageDelayed(message, 100L);
                } else {
                    // When the flag is not yet TRUE, the copy is written back into the static list
                    // instead of being dispatched.
                    if (preventIndulgePackages == null) {
                        preventIndulgePackages = new ArrayList<>();
                    }
                    preventIndulgePackages.clear();
                    preventIndulgePackages.addAll(packages);
                }
            }
        }
    }

    /**
     * Static bridges used by the registered listener. Each runs on this instance, which the
     * listener captured.
     */
    static ArrayList getDisabledApps(LimitActionProcessor processor, List usableApps) {
        return processor.castToDisabledApps(usableApps);
    }

    /**
     * Computes launcher apps minus the ignored packages, but returns an empty list when the time
     * falls outside disabled time.
     */
    static ArrayList getDisabledAppsAt(LimitActionProcessor processor, long time) {
        DisabledTimeManager disabledTimeManager = DisabledTimeManager.getInstance(processor.context);
        ArrayList disabledApps = processor.castToDisabledApps(disabledTimeManager.getIgnoredPackages());
        return !disabledTimeManager.isInDisabledTime(time) ? new ArrayList<>(0) : disabledApps;
    }

    /**
     * The processor and flag arguments do not change the result; it comes from
     * collectPreventIndulgeApps alone.
     */
    static ArrayList getPreventIndulgeApps(LimitActionProcessor processor, Context context, boolean flag) {
        return collectPreventIndulgeApps(context);
    }

    /**
     * Shows a mask immediately, with no extra delayed time added to the minute count.
     */
    static void showLimitUiNow(LimitActionProcessor processor, Context context, String name,
            FunctionLimit functionLimit) {
        processor.showLimitUi(context, name, functionLimit, 0L);
    }

    @Override
    public void onCancelDorreTra() {
        String date = TimeUtils.formatTimestamp("yyyyMMdd", System.currentTimeMillis());
        LimitNotifier.setDate(context, date);
    }

    @Override
    public void onGameLimitReaching(String packageName, AppLimit appLimit) {
        Logger.debug("LimitActionProcessor",
            "onGameLimitReaching " + packageName + "," + appLimit);
        if (WellbeingAppLists.isTopActivity(context, packageName)
                && appLimit.getSetting() != null && appLimit.getRecord() != null) {
            int limitRound = appLimit.getTotalRounds();
            int roundUsed = appLimit.getUsedRounds();
            Intent intent = new Intent("coloros.intent.action.LIMIT_APP_USE_PRE_NOTIFY");
            intent.setPackage("com.coloros.digitalwellbeing");
            intent.addFlags(util.AppUtils.getIntentFlag());
            intent.putExtra("package_name", packageName);
            intent.putExtra("notify_type", 1);
            intent.putExtra("game_round_used", roundUsed);
            intent.putExtra("game_round_limited", limitRound);
            context.sendBroadcast(intent, "oppo.permission.OPPO_COMPONENT_SAFE");
            Logger.debug("LimitActionConfigs",
                "preNotifyGameRoundReaching: " + roundUsed + "," + limitRound + "," + packageName);
        }
    }

    @Override
    public int getCount(AppLimit appLimit, long delayed) {
        int value = 0;
        if (appLimit != null) {
            long timeUsed = appLimit.getTimeUsed();
            value = (int) ((timeUsed + delayed) / 60000L);
        }
        return value;
    }

    @Override
    public int getStatus(AppLimit appLimit) {
        int limitType = appLimit.getSetting().getLimitType();
        if (limitType == 3) {
            limitType = appLimit.getRecord().getRealLimitType();
        }
        return limitType;
    }

    @Override
    public int getUsage(AppLimit appLimit) {
        int value = 0;
        if (appLimit != null) {
            value = appLimit.getUsedRounds();
        }
        return value;
    }

    @Override
    public void reset() {
        String date = TimeUtils.formatTimestamp("yyyyMMdd", System.currentTimeMillis());
        LimitNotifier.setDate(context, date);
    }

    @Override
    public void removeLimit(String packageName) {
        final AtomicBoolean flag = new AtomicBoolean(false);
        final String[] timerNames = {
            "TIME_LIMIT_FIVE_SECONDS ".concat(packageName),
            "ROUND_LIMIT_FIVE_SECONDS ".concat(packageName),
            "DISABLE_TIME_FIVE_SECONDS ".concat(packageName),
            "PHONE_LIMIT_TIME_FIVE_SECONDS ".concat(packageName)
        };
        // All four timers are removed even when hasTimer reported none. The broadcast with
        // window_option 2 is sent only if one existed.
        for (int i = 0; i < 4; ++i) {
            final String timerName = timerNames[i];
            if (scheduler.hasTimer(timerName)) {
                flag.set(true);
            }
            scheduler.removeTimer(timerName);
        }
        if (flag.get()) {
            Bundle bundle = new Bundle();
            bundle.putInt("window_option", 2);
            sendLimitBroadcast(context, bundle);
        }
    }

    @Override
    public void onListTimeLimitReached(ArrayList limits) {
        Logger.debug("LimitActionProcessor", "onListTimeLimitReached " + limits);
        Trace.beginSection("onListTimeLimitReached");
        // An element that is not an AppLimit makes this cast throw ClassCastException.
        for (AppLimit limit : (ArrayList<AppLimit>) limits) {
            if (limit == null) {
                continue;
            }
            AppLimitRecord record = limit.getRecord();
            if (record == null) {
                continue;
            }
            record.setRealLimitType(2);
        }
        Trace.beginSection("handlePackageLimited");
        // Trace sections must be closed in pairs. This early return closes the two opened so far,
        // while the full path closes three.
        if (limits.isEmpty()) {
            Trace.endSection();
            Trace.endSection();
            return;
        }
        long time = TimeSource.instance.currentTimeMillis();
        String date = TimeUtils.formatTimestamp("yyyyMMdd", time);
        Trace.beginSection("handlePackageLimited forloop");
        for (int i = 0; i < limits.size(); i++) {
            AppLimit appLimit = (AppLimit) limits.get(i);
            if (appLimit == null) {
                continue;
            }
            String pkg = appLimit.getPkgName();
            AppLimitCache.getInstance(context).putLimit(date, pkg, appLimit);
            AppLimitSetting setting = appLimit.getSetting();
            if (setting != null) {
                int alarmMode = setting.getAlarmMode();
                if (alarmMode == 1 || alarmMode == 2) {
                    PreferencesUtil.LimitAppsPref.insertLimitApp(context, date, pkg);
                }
            }
        }
        Trace.endSection();
        Trace.endSection();
        Trace.endSection();
    }

    @Override
    public void onTimeLimitReached(String packageName, AppLimit appLimit, long delayed) {
        Logger.debug("LimitActionProcessor",
            "onTimeLimitReached " + packageName + "," + appLimit + " , " + delayed);
        AppLimitRecord record = appLimit.getRecord();
        if (record != null) {
            record.setRealLimitType(2);
        }
        notifyLimitReached(packageName, appLimit, delayed);
    }

    @Override
    public void onGameLimitReached(String packageName, AppLimit appLimit) {
        Logger.debug("LimitActionProcessor",
            "onGameLimitReached " + packageName + "," + appLimit);
        AppLimitRecord record = appLimit.getRecord();
        if (record != null) {
            record.setRealLimitType(1);
        }
        notifyLimitReached(packageName, appLimit, 0L);
    }

    @Override
    public void onTimeLimitReaching(String packageName, AppLimit limit, long remoteTime) {
        Logger.debug("LimitActionProcessor",
            "onTimeLimitReaching " + packageName + "," + limit + " , " + remoteTime);
        if (limit != null) {
            long limitTime = limit.getTimeLimit();
            long delayedTime = limit.getDelayTime();
            long total = limitTime + delayedTime;
            long start = total - 300000L;
            long end = total;
            LimitActions.sendPreNotifyBroadcast(context, packageName, start, end);
        }
    }


    @Override
    public void onDorreTraReached(long timestamp, String packageName, boolean calibrated, boolean showAnim) {
        LimitNotifier.onDorreTraReached(context, packageName, timestamp, calibrated, showAnim);
    }

    /**
     * Checks are applied in order, and the first that matches decides. With selfMinorsMode set, the
     * phone mask is shown. With phoneLimit set and the package in the prevent-indulge set, the phone
     * mask is shown. With disabledTime set, the disabled-time mask is shown. Otherwise a time or game
     * mask follows the limit status. None of these masks get a settings-guide callback.
     */
    @Override
    public void onPreventIndulge(
            String packageName,
            AppLimit appLimit,
            boolean disabledTime,
            boolean phoneLimit,
            boolean selfMinorsMode) {
        Logger.debug(
                "LimitActionProcessor",
                "click prevent indulge " + packageName + "," + appLimit + ", " + disabledTime);
        if (selfMinorsMode) {
            // selfMinorsMode is passed in the isLate position of showDorreTraUI.
            LimitActions.showDorreTraUI(context, packageName, false, selfMinorsMode, null);
            return;
        }
        // The set is built only once the selfMinorsMode path has been ruled out.
        boolean inPreventIndulgeSet = collectPreventIndulgeApps(context).contains(packageName);
        if (phoneLimit && inPreventIndulgeSet) {
            LimitActions.showDorreTraUI(context, packageName, false, false, null);
        } else {
            if (disabledTime) {

                DisabledTimeManager disabledTimeManager =
                        DisabledTimeManager.getInstance(context);
                boolean isInDisabledTime =
                        disabledTimeManager.isInDisabledTime(System.currentTimeMillis());
                if (isInDisabledTime) {
                    List<String> ignoredPackages = disabledTimeManager.getIgnoredPackages();
                    // During disabled time an ignored (whitelisted) package gets no mask, only a
                    // warning.
                    if (ignoredPackages.contains(packageName)) {
                        Logger.warn(
                                "LimitActionProcessor",
                                "click prevent indulge "
                                        + ",some thing wrong of forbid a whitelist app "
                                        + packageName);
                        return;
                    }
                    // Outside disabled time no mask is shown, yet the method still returns below.
                    LimitActions.showLimitDisabledTimeUI(context, packageName, false, null);
                }
                Logger.debug(
                        "LimitActionProcessor",
                        "click prevent indulge , open a disabled time mask " + isInDisabledTime);
                // Returns whether or not a mask was shown, so the limit-status masks below are
                // never reached when disabledTime is set.
                return;
            }
            // A null limit or setting shows nothing. Statuses other than 2 or 1 also show nothing.
            if (appLimit != null && appLimit.getSetting() != null) {
                int status = getStatus(appLimit);
                int value = 0;

                // Status 2 shows the time mask with the delay data and minutes used; status 1
                // shows the game mask with rounds used.
                if (status == 2) {
                    if (appLimit.getDelay() != null) {
                        value = appLimit.getDelay().getData();
                    }
                    LimitActions.showLimitTimeUI(
                                    context,
                                    packageName,
                                    getCount(appLimit, 0L),
                                    value,
                                    false,
                                    null);
                } else if (status == 1) {
                    LimitActions.showLimitGameUI(
                                    context, packageName, getUsage(appLimit), false, null);
                }
            }
        }
    }

    @Override
    public void onExitDisabledTime(long timestamp) {
        String date = TimeUtils.formatTimestamp("yyyyMMdd", timestamp);
        LimitNotifier.setDate(context, date);
    }

    @Override
    public void onEnterDisabledTime(List<String> usableApps, long time, boolean calibrated) {
        LimitNotifier.onEnterDisabledTime(time, context, usableApps, calibrated);
    }

    /**
     * Returns launcher apps that are not in the given list. For example, launcher {a,b,c} with
     * usable [b] gives [a,c]. A null list returns every launcher app. Copying into a new ArrayList
     * keeps removeAll off the repository's set.
     */
    private ArrayList castToDisabledApps(List disableApps) {
        ArraySet launcherSet =
                LimitAppRepository.Holder.getInstance(context).getLauncherApps();
        ArrayList launcherAppList = new ArrayList(launcherSet);
        Logger.debug(
                "LimitActionProcessor",
                "cast2DisabledApps launcherAppList size: " + launcherAppList.size());
        if (disableApps == null) {
            return launcherAppList;
        }
        launcherAppList.removeAll(disableApps);
        Logger.debug(
                "LimitActionProcessor", "cast2DisabledApps usableApps : " + disableApps);
        return launcherAppList;
    }

    /**
     * Order matters. When the phone-use limit is over, all limitable-and-disabled apps are added;
     * the whitelist is then removed; the minors blacklist is added last, so a blacklisted app
     * stays even if it is whitelisted. For example, can-limit {a,b}, white {b}, black {b,c} gives
     * {a,b,c}. The HashSet drops duplicates, and the order of the result is unspecified.
     */
    private static ArrayList collectPreventIndulgeApps(Context context) {
        DorreTraController dorreTraController = DorreTraController.getInstance(context);
        Iterable phoneUseWhite = WellbeingAppLists.getPhoneUseLimitWhiteList(context);
        List minorModeBlackList = WellbeingAppLists.getMinorsModeBlackList(context);
        HashSet resultSet = new HashSet();
        if (dorreTraController.getPhoneUseLimitState().isOverLimit()) {
            resultSet.addAll(WellbeingAppLists.getCanLimitAndDisabledAppList(context));
        }
        for (Object phoneUseApp : phoneUseWhite) {
            resultSet.remove(phoneUseApp);
        }
        Logger.debug(
                "LimitActionProcessor", "remove whiteList from result " + phoneUseWhite);
        resultSet.addAll(minorModeBlackList);
        Logger.debug("LimitActionProcessor", "add blackList to result " + minorModeBlackList);
        Logger.debug(
                "LimitActionProcessor",
                "resultSet result " + Arrays.toString(resultSet.toArray()));
        return new ArrayList(resultSet);
    }

    /**
     * Keeps only a weak reference, so the handler does not hold the Context alive. Once the
     * Context is collected, messages are dropped.
     */
    private static final class LimitHandler extends Handler {

        private WeakReference<Context> contextRef;

        public LimitHandler(Context context, Looper looper) {
            super(looper);
            contextRef = new WeakReference(context);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            WeakReference<Context> ctxRef = contextRef;
            if (ctxRef == null || ctxRef.get() == null) {
                return;
            }
            // Only ArrayList payloads are handled; the message's what code is not checked.
            if (message.obj instanceof ArrayList) {
                ArrayList<String> limitPackages = (ArrayList) message.obj;
                Logger.info("LimitActionProcessor",
                    "handleMessage PreventIndulgePackages UnionArrayList or = "
                                            + util.AppUtils.collectionToString(limitPackages));
                ArrayList removePackages =
                        WellbeingAppLists.getCanNotLimitAppList(ctxRef.get());
                // Removes unlimitable apps from the list in place. remove drops only the first
                // matching occurrence of each.
                if (!util.AppUtils.isEmpty(removePackages) && !util.AppUtils.isEmpty(limitPackages)) {
                    for (Object removePkg : removePackages) {
                        if (limitPackages.contains(removePkg)) {
                            limitPackages.remove(removePkg);
                        }
                    }
                }
                Logger.info("LimitActionProcessor",
                        "handleMessage PreventIndulgePackages UnionArrayList = "
                                            + util.AppUtils.collectionToString(limitPackages));
                // The filtered list is saved before the system flag and broadcasts, so listeners
                // see the stored list.
                LimitAppRepository.Holder.getInstance(ctxRef.get())
                        .saveList(limitPackages);
                // Writes system_key_app_limit_flag as 1 when any package remains and 0 when none
                // do, on every message.
                if (!limitPackages.isEmpty()) {
                    Settings.System.putInt(
                            ctxRef.get().getContentResolver(),
                            "system_key_app_limit_flag",
                            1);
                    Logger.debug("LimitActionProcessor",
                            "handleMessage.Settings.System.putInt:system_key_app_limit_flag:1");
                } else {
                    Settings.System.putInt(
                            ctxRef.get().getContentResolver(),
                            "system_key_app_limit_flag",
                            0);
                    Logger.debug("LimitActionProcessor",
                            "handleMessage.Settings.System.putInt:system_key_app_limit_flag:0");
                }
                Context context = ctxRef.get();
                // Sync and launcher notification receive the same filtered list that was saved.
                LimitActions.syncLimitPackages(context, limitPackages);
                LimitActions.notifyLauncher(context, limitPackages, false);
            }
        }
    }
}

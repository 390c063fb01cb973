/*
 * Decides whether today's total phone use has passed the configured limit, then notifies
 * DorreTraListener objects and arms one-shot timers in HandlerScheduler. ConfigUpdateCoroutine
 * loads the config off-thread, fills dorreTraConfig and delayMap, then calls updateDorreTraState.
 * Each public path that finds dorreTraConfig null calls scheduleUpdateConfig and returns.
 * getPhoneUseLimitState sums usage of limitable, non-whitelisted apps, adjusts it for per-app
 * delays and removed apps, and compares it with the limit plus any phone-wide delay. The limit
 * timer and the tip timer use the names "android" and "android_per_5_min" and are removed
 * together.
 */
package app.dorretra

import android.content.Context
import android.database.ContentObserver
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.RemoteException
import android.util.Log
import util.StringHelper
import app.apkinfo.Logger
import app.cache.AsyncUtil
import app.cache.WellbeingAppLists
import app.cache.TimeUtils
import app.feature.FeatureSwitch
import app.limit.AppLimitController
import app.scheduler.HandlerScheduler
import app.state.StateNotifier
import app.usage.RemoveAppUsageDb
import app.obdeno.ObdeNoListener
import wellbeing.limit.ActionUris
import wellbeing.limit.LimitActions
import wellbeing.limit.UserStateCheck
import applimit.AppLimitDelay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.LinkedHashMap

/**
 * Compares today's total usage of limitable apps with the configured phone limit and drives
 * listeners and timers. Config is refreshed via the DorreTra handler thread and whenever the
 * provider URI changes.
 */
class DorreTraController(context: Context) : ObdeNoListener {

    /**
     * Timers are identified by the PACKAGE_NAME and PACKAGE_NAME_PER_FIVE_MIN strings, so adding a
     * timer under a name that is already in use goes through the same key.
     */
    private val timer by injector<HandlerScheduler>()

    /**
     * Assigned in init. It posts MSG_UPDATE_CONFIG to the DorreTra thread.
     */
    private val handler: Handler

    internal val context = context

    /**
     * Maps package name to today's delay. ConfigUpdateCoroutine replaces its contents, and
     * getPhoneUseLimitState reads it only for apps whose limit type is 2.
     */
    internal val delayMap = LinkedHashMap<String, AppLimitDelay>()

    /**
     * Null until the first config load completes. ConfigUpdateCoroutine writes it from a
     * Dispatchers.Default thread.
     */
    internal var dorreTraConfig: DorreTraConfig? = null

    /**
     * The notify methods iterate over an array copy, so a callback can add or remove listeners
     * without breaking the loop.
     */
    private val listeners = ArrayList<DorreTraListener>()

    fun addListener(listener: DorreTraListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: DorreTraListener) {
        listeners.remove(listener)
    }

    /**
     * 更新配置
     */
    fun scheduleUpdateConfig() {
        Logger.d(TAG, "set to updateConfig")
        // Coalesces bursts of requests: while one is pending, further calls are dropped, so
        // several changes within 200 ms cause a single reload.
        if (!handler.hasMessages(MSG_UPDATE_CONFIG)) {
            handler.sendEmptyMessageDelayed(MSG_UPDATE_CONFIG, 200)
        }
    }

    private fun notifyLimitCleared() {
        // A listener that throws is logged, and the remaining listeners are still called.
        for (listener in listeners.toTypedArray()) {
            try {
                listener.onLimitCleared()
            } catch (e: Throwable) {
                Logger.w(TAG, "handleListener $e")
            }
        }
    }

    private fun notifyLimitChanged(
        time: Long,
        packageName: String,
        calibrated: Boolean,
        timerScheduleReached: Boolean
    ) {
        for (listener in listeners.toTypedArray()) {
            try {
                listener.onLimitChanged(time, packageName, calibrated, timerScheduleReached)
            } catch (e: Throwable) {
                Logger.w(TAG, "handleListener $e")
            }
        }
    }

    /**
     * 判断前台是否有受限应用
     */
    private fun hasLimitAppAtForeground(): Boolean {
        // True if any top activity is on the minors mode black list, or is limitable and not
        // whitelisted. For example, a whitelisted limitable app on top counts only if it is also
        // black-listed.
        var result = false
        val limitAppList = WellbeingAppLists.getCanLimitAndDisabledAppList(context)
        val minorsModeBlackAppList = WellbeingAppLists.getMinorsModeBlackList(context)
        val whiteAppList = WellbeingAppLists.getPhoneUseLimitWhiteList(context)
        val topActivities = WellbeingAppLists.getTopActivities(context)

        topActivities.forEach {
            if (minorsModeBlackAppList.contains(it)) {
                result = true
            }
            if (limitAppList.contains(it) && !whiteAppList.contains(it)) {
                result = true
            }
        }
        Logger.d(TAG, "hasLimitAppAtForeground $result")
        return result
    }

    /**
     * 更新使用状态
     */
    fun updateDorreTraState(
        time: Long,
        packageName: String,
        calibrated: Boolean,
        timerScheduleReached: Boolean
    ) {
        // When no config is loaded yet, a reload is requested. The reload itself calls this method
        // again with an empty package name.
        val dorreTraState = dorreTraConfig
        if (dorreTraState == null) {
            scheduleUpdateConfig()
            return
        }
        Logger.d(
            TAG,
            "updateDorreTraState  time:$time ${
                TimeUtils.formatTimestamp(
                    "yyyyMMdd HH:mm:ss",
                    time
                )
            }  calibrated:$calibrated"
        )

        val phoneUseLimitState = getPhoneUseLimitState()
        val minorsModeBlackAppList = WellbeingAppLists.getMinorsModeBlackList(context)
        val whiteAppList = WellbeingAppLists.getPhoneUseLimitWhiteList(context)
        val isMinorsModeBlackApp = minorsModeBlackAppList.contains(packageName)
        val isContainsPackage = whiteAppList.contains(packageName)
        // A package on the minors mode black list enters this branch even on a day without a
        // limit.
        if (dorreTraConfig!!.isLimit || isMinorsModeBlackApp) {
            // This condition reads as (over limit and not whitelisted) or black-listed, so a
            // black-listed package is reported as limited whatever its usage. Because of the
            // return, StateNotifier.dispatch at the end is skipped on this path.
            if (phoneUseLimitState.isOverLimit && !isContainsPackage || isMinorsModeBlackApp) {
                Logger.i(
                    TAG,
                    "updateDorreTraState timerScheduleReached:$timerScheduleReached " +
                            "packageName:$packageName " +
                            "time:$time ${
                                TimeUtils.formatTimestamp(
                                    "yyyyMMdd HH:mm:ss",
                                    time
                                )
                            }  calibrated:$calibrated"
                )
                notifyLimitChanged(time, packageName, calibrated, timerScheduleReached)
                return
            } else {
                // Under the limit, existing timers are dropped and listeners are told the limit is
                // cleared. Timers are re-armed only if a limited app is still on top.
                timer.removeTimer(PACKAGE_NAME_PER_FIVE_MIN)
                timer.removeTimer(PACKAGE_NAME)
                notifyLimitCleared()
                if (hasLimitAppAtForeground()) {
                    // Usage snapshot of this package, taken now. When a timer fires, the snapshot
                    // is compared with a fresh reading of "android" usage, and the action is
                    // skipped if the two are equal.
                    val usageRealTime = TimeUtils.getTimeUsedNew(context, packageName, false)
                    // Fires one second after the remaining time runs out. For example, a leftTime
                    // of 600000 ms arms the timer at 601000 ms. leftTime is positive here because
                    // this branch is not over the limit.
                    timer.addTimer(
                        PACKAGE_NAME,
                        { onDorreTraTimer(packageName, time, calibrated, usageRealTime) },
                        phoneUseLimitState.leftTime + 1000
                    )

                    // The tip timer is armed only when more than five minutes remain, and it fires
                    // 299 s before the limit. For example, a leftTime of 600000 ms arms it at
                    // 301000 ms.
                    if (phoneUseLimitState.leftTime > 5 * 60 * 1000) {
                        timer.addTimer(
                            PACKAGE_NAME_PER_FIVE_MIN,
                            { onDorreTraTipsTimer(usageRealTime) },
                            phoneUseLimitState.leftTime - (5 * 60 - 1) * 1000
                        )
                    }
                } else {
                    Logger.d(TAG, "can limit app at top is null")
                }
            }
        } else {
            // With no limit today and no black-listed package, listeners are cleared, both timers
            // are removed and the state is dispatched below.
            notifyLimitCleared()
            timer.removeTimer(PACKAGE_NAME)
            timer.removeTimer(PACKAGE_NAME_PER_FIVE_MIN)
            Logger.i(
                TAG,
                "updateDorreTraState dorreTra not limit today " +
                        TimeUtils.formatTimestamp(
                            "yyyyMMdd HH:mm:ss",
                            time
                        )
            )
        }

        StateNotifier.dispatch(StateNotifier.currentState())
    }

    /**
     * 判断用户是否超过设定使用手机时长上限
     */
    fun getPhoneUseLimitState(): PhoneUseLimitState {
        // The state arguments are, in order: over-limit flag, limit ms, phone delay ms, used ms
        // and remaining ms. With no config, or no limit today, all of them are zero.
        if (dorreTraConfig == null) {
            scheduleUpdateConfig()
            Logger.i(TAG, "getPhoneUseLimitState  config not config")
            return PhoneUseLimitState(false, 0, 0, 0, 0)
        }
        val dorreTraState = dorreTraConfig!!
        if (!dorreTraState.isLimit) {
            Logger.d(
                TAG,
                "getPhoneUseLimitState config not limit today:${
                    TimeUtils.formatTimestamp(
                        "yyyyMMdd HH:mm:ss",
                        System.currentTimeMillis()
                    )
                }"
            )
            return PhoneUseLimitState(false, 0, 0, 0, 0)
        }
        // Holds the minors mode user name from the ActionUris provider. It stays null when the
        // user is locked or the call fails, and it filters the removed-app records below.
        var minorsModeUserName: String? = null
        if (!UserStateCheck.isUserUnlocked(context)) {
            Logger.d(
                "PackageUtil",
                "query getMinorsModeUserName intercepted due to user didn't modified any wellbeing data!"
            )
        } else {
            try {
                context.contentResolver.acquireUnstableContentProviderClient(ActionUris.uri)
                    ?.use { client ->
                        minorsModeUserName = client.call(
                            "METHOD_GET_MINORS_MODE_USER_NAME",
                            null,
                            Bundle()
                        )?.getString("RESULT_VALUE")
                    }
            } catch (e: RemoteException) {
                Logger.w("PackageUtil", "getMinorsModeUserName RemoteException ${e.message}")
            } catch (e: Exception) {
                StringHelper.logError(e, StringBuilder("getMinorsModeUserName "), "PackageUtil")
            }
            Logger.i("PackageUtil", "getMinorsModeUserName $minorsModeUserName")
        }
        val currentDate = TimeUtils.formatTimestamp("yyyyMMdd", System.currentTimeMillis())
        val whiteAppList = WellbeingAppLists.getPhoneUseLimitWhiteList(context)
        // Usage is counted over limitable apps minus the phone limit whitelist held in
        // whiteAppList.
        val allAppList =
            WellbeingAppLists.getCanLimitAndDisabledAppList(context) - whiteAppList.toSet()
        // The returned list is read by index, in the same order as allAppList; a missing index
        // counts as 0 ms.
        val allAppListUsageTimeList = TimeUtils.getListTimeUsedNew(context, ArrayList(allAppList))
        val allAppListUsageTimeMap = LinkedHashMap<String, Long>().also { map ->
            allAppList.forEachIndexed { index, s ->
                map[s] = allAppListUsageTimeList.getOrNull(index) ?: 0
            }
        }

        val phoneUseLimitBean = dorreTraConfig!!.phoneUseLimitBean
        // Example: 2 hours and 30 minutes give 7200000 + 1800000 = 9000000 ms.
        val phoneUseLimitTime = phoneUseLimitBean.hours * 60 * 60 * 1000L +
                phoneUseLimitBean.minutes * 60 * 1000L

        val appLimitController = AppLimitController.getInstance(context)
        // When there are no records, the fallback at the end reports not over limit, zero usage
        // and the whole limit remaining.
        val appLimitRecords = appLimitController.getLimitRecords(currentDate, allAppList.toSet())
        if (appLimitRecords != null) {
            val minorRecordMap = appLimitRecords.associateBy { it.pkgName }
            var sumAllAppUsageTime = 0L
            allAppListUsageTimeMap.forEach { (t, l) ->
                val record = minorRecordMap[t]
                val limitType = record?.setting?.limitType ?: -1
                // An app with limit type 2 has its own delay subtracted from its usage, clamped at
                // zero. For example, 45 min used with a delay of 30 counts as 15 min. ignoreType 2
                // subtracts 86400000 ms, so that app counts 0, and an app with no delay entry
                // counts in full.
                if (limitType != 2) {
                    sumAllAppUsageTime += l
                } else {
                    val delay = delayMap[t]
                    val leftTime = if (delay != null) {
                        if (delay.ignoreType == 2) {
                            (24 * 60 * 60 * 1000).toLong()
                        } else {
                            delay.data * 60 * 1000L
                        }
                    } else {
                        0L
                    }
                    val countedUsage = l - leftTime
                    sumAllAppUsageTime += if (countedUsage < 0) 0 else countedUsage
                }
            }
            Log.w("UNINSTALL", "Before${sumAllAppUsageTime}")
            // Adds usage recorded before an app was removed, but only when three things hold: the
            // package is no longer in allAppList, the record belongs to the same minors mode user,
            // and its date is today. Usage of apps that are now absent therefore still counts
            // toward the total.
            val removeAppUsageList = RemoveAppUsageDb.getRemoveUsageList(context)
            for (removeAppUsage in removeAppUsageList) {
                if (removeAppUsage.packageName !in allAppList &&
                    removeAppUsage.minorsModeUserName == minorsModeUserName &&
                    currentDate == removeAppUsage.date.orEmpty()) {
                    sumAllAppUsageTime += removeAppUsage.beforeRemoveUsage
                }
            }
            Log.w("UNINSTALL", "After${sumAllAppUsageTime}")
            val delay = dorreTraConfig!!.delayBean
            // The phone-wide delay extends the limit. A delay of 15 adds 900000 ms, and ignoreType
            // 2 adds 86400000 ms, a full day.
            val phoneDelayTime = if (delay != null) {
                if (delay.ignoreType == 2) {
                    (24 * 60 * 60 * 1000).toLong()
                } else {
                    delay.data.toLong() * 60 * 1000
                }
            } else {
                0L
            }

            val timeLimitLeft = phoneUseLimitTime + phoneDelayTime
            // The state is over the limit once used ms reaches limit plus delay. After that, the
            // remaining time becomes zero or negative.
            val state = PhoneUseLimitState(
                sumAllAppUsageTime >= timeLimitLeft,
                phoneUseLimitTime, phoneDelayTime, sumAllAppUsageTime,
                timeLimitLeft - sumAllAppUsageTime
            )
            Logger.d(TAG, "getPhoneUseLimitState $state")
            return state
        }
        return PhoneUseLimitState(
            false,
            phoneUseLimitTime,
            0,
            0,
            phoneUseLimitTime,
        )
    }

    /**
     * 当手机使用时长到达限制提醒时间点时调用
     */
    private fun addDorreTraTips(time: Long) {
        // Called by the tip timer with the usage snapshot taken when the timer was armed. If the
        // feature is supported, the pre-notify broadcast always goes out. Otherwise it goes out
        // only when the snapshot differs from current "android" usage and a limited app is on top.
        if (FeatureSwitch.isDorreTraSupported(context)) {
            LimitActions.sendPreNotifyBroadcast(
                this.context,
                PACKAGE_NAME,
                0,
                0,
            )
        } else {
            // 与系统记录的使用时长一致时，可能是分身应用在前台，不执行管控
            if (time == TimeUtils.getTimeUsedNew(
                    context,
                    PACKAGE_NAME,
                    true
                )
            ) {
                Logger.i(
                    TAG,
                    "addDorreTraTips, maybe the doppelganger app at foreground"
                )
                return
            } else {
                if (hasLimitAppAtForeground()) {
                    LimitActions.sendPreNotifyBroadcast(
                        this.context,
                        PACKAGE_NAME,
                        0,
                        0,
                    )
                }
            }
        }
    }

    /**
     * 通知切后台后，各种检测状态重置
     */
    fun moveToBackground(time: Long, pkgName: String, calibrated: Boolean) {
        Logger.d(
            TAG,
            "moveToBackground pkgName:$pkgName  time:$time ${
                TimeUtils.formatTimestamp(
                    "yyyyMMdd HH:mm:ss", time
                )
            }  calibrated:$calibrated"
        )
        // If the limit timer is not pending, no timers were armed, so there is nothing to reset.
        if (!timer.hasTimer(PACKAGE_NAME)) {
            Logger.i(TAG, "moveToBackground don't have timer,return")
            return
        }
        if (dorreTraConfig == null) {
            scheduleUpdateConfig()
            return
        }
        if (dorreTraConfig!!.isLimit) {
            val topAppList = WellbeingAppLists.getTopActivities(context)
            // With no top activities, both timers are dropped.
            if (topAppList.isEmpty()) {
                timer.removeTimer(PACKAGE_NAME)
                timer.removeTimer(PACKAGE_NAME_PER_FIVE_MIN)
            } else if (hasLimitAppAtForeground()) {
                // 仍有受限应用在前台，不清除计时器
                Logger.i(
                    TAG,
                    "has limit app is still at foreground,so we shouldn't clear the timer"
                )
            } else {
                timer.removeTimer(PACKAGE_NAME)
                timer.removeTimer(PACKAGE_NAME_PER_FIVE_MIN)
            }
        } else {
            // On a day without a limit, any leftover timers are removed regardless of the
            // foreground.
            timer.removeTimer(PACKAGE_NAME_PER_FIVE_MIN)
            timer.removeTimer(PACKAGE_NAME)
        }
    }

    /**
     * 当手机使用时长到达限制时间点时调用
     */
    private fun addDorreTra(
        time: Long,
        packageName: String,
        calibrated: Boolean,
        timerScheduleReached: Boolean,
        usageRealTime: Long
    ) {
        // Mirrors addDorreTraTips but notifies listeners instead of broadcasting. The timer path
        // always passes timerScheduleReached as true.
        if (FeatureSwitch.isDorreTraSupported(context)) {
            notifyLimitChanged(
                time,
                packageName,
                calibrated,
                timerScheduleReached,
            )
        } else {
            val saveTimeUse = TimeUtils.getTimeUsedNew(
                context,
                PACKAGE_NAME,
                true
            )
            // 与系统记录的使用时长一致时，可能是分身应用在前台，不执行管控
            if (usageRealTime == saveTimeUse) {
                Logger.i(
                    TAG,
                    "addDorreTra, maybe the doppelganger app at foreground"
                )
            } else {
                if (hasLimitAppAtForeground()) {
                    notifyLimitChanged(
                        time,
                        packageName,
                        calibrated,
                        timerScheduleReached
                    )
                }
            }
        }
    }

    private fun onDorreTraTipsTimer(time: Long) {
        addDorreTraTips(time)
    }

    private fun onDorreTraTimer(
        packageName: String,
        time: Long,
        calibrated: Boolean,
        usageRealTime: Long
    ) {
        addDorreTra(time, packageName, calibrated, true, usageRealTime)
    }

    companion object {

        private const val MSG_UPDATE_CONFIG = 1000

        private const val TAG = "DorreTraController"

        private const val PACKAGE_NAME = "android"

        private const val PACKAGE_NAME_PER_FIVE_MIN = "android_per_5_min"

        /**
         * Each update is launched in a new scope on Dispatchers.Default, so the DorreTra thread
         * is not blocked while the provider and databases are read.
         */
        private class DorreTraConfigHandler(private val controller: DorreTraController) :
            Handler.Callback {
            override fun handleMessage(message: Message): Boolean {
                when (message.what) {
                    // Each message starts its own job, so a reload can run while a previous one is
                    // still in progress.
                    MSG_UPDATE_CONFIG -> {
                        val job = Job()
                        val config = ConfigUpdateCoroutine(controller)
                        CoroutineScope(job + Dispatchers.Default).launch {
                            config()
                        }
                        return true
                    }
                }
                return false
            }
        }

        /**
         * The single controller instance. It is created from the application context, so the
         * stored context is not tied to a caller's component.
         */
        private var currentInstance: DorreTraController? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): DorreTraController {
            if (currentInstance == null) {
                currentInstance = DorreTraController(context.applicationContext)
            }
            return currentInstance!!
        }
    }

    /**
     * handler must be assigned before scheduleUpdateConfig, which posts to it. The observer then
     * requests a reload on changes to the provider URI and, because notifyForDescendants is true,
     * to its descendants.
     */
    init {
        val contentObserver =
            object : ContentObserver(AsyncUtil.getHandler()) {
                override fun onChange(selfChange: Boolean) {
                    super.onChange(selfChange)
                    scheduleUpdateConfig()
                }
            }
        // Dedicated looper on which MSG_UPDATE_CONFIG is received. It only launches coroutines, so
        // it stays free for the next message.
        val handlerThread = HandlerThread("DorreTra").apply { start() }
        handler = Handler(handlerThread.looper, DorreTraConfigHandler(this))

        scheduleUpdateConfig()
        context.contentResolver.registerContentObserver(
            DorreTraConfigs.getDorreTraUri(),
            true,
            contentObserver
        )
    }
}

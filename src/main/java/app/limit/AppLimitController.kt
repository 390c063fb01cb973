/*
 * Enforces per-app usage limits: round-based limits grow when a game round stops, and time-based
 * limits add up foreground intervals measured with elapsedRealtime stamps. Foreground, background,
 * date-change and disabled-time events all feed these limits, and each outcome is passed to a
 * listener. A single shared instance comes from InstanceProvider. Its construction posts
 * registerListeners to the main thread, which registers a ContentObserver on the limit settings
 * and creates the LimitActionProcessor listener. A settings change schedules a debounced
 * DelayedCheckTask on the AsyncUtil handler, which reruns initForLimits: reload the
 * limited-package set, reload disabled time, then rebuild every package's timers in
 * updateAppTimeLimit. Per-package timers in HandlerScheduler, keyed by tag strings, send
 * pre-notice and timeout callbacks back through isManagedPackage. release() tears this state down
 * and start() can rebuild it.
 */
package app.limit

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.ArrayMap
import android.util.ArraySet
import util.StringHelper
import util.AppUtils
import app.apkinfo.Logger
import app.cache.AsyncUtil
import app.cache.WellbeingAppLists
import app.cache.TimeUtils
import app.cache.TimeZoneConstants
import app.dorretra.DorreTraController
import app.scheduler.HandlerScheduler
import app.store.UsageStore
import app.time.TimeSource
import app.usage.RemoveAppUsageDb
import app.usage.AppUsageQuery
import app.obdeno.UsageService
import applimit.AppLimit
import applimit.AppLimitDelay
import applimit.AppLimitSetting
import disabletime.DisabledTimeManager
import guard.prefs.PreferencesUtil
import guard.settings.SettingsUris
import wellbeing.limit.LimitActions
import wellbeing.limit.LimitSettings
import wellbeing.limit.UserStateCheck
import java.util.Calendar
import kotlin.math.max

/**
 * The only UsageService member overridden here is release(). Almost every callback reaches the
 * listener through a safe call, so events that arrive before registration, or after release or
 * clearListener, reach no listener.
 */
class AppLimitController(context: Context) : UsageService {

    /**
     * The instance may outlive any caller, so it keeps the application context rather than the one
     * passed in.
     */
    private val context: Context = context.applicationContext
    /**
     * Registered in registerListeners with descendant notification and unregistered in release.
     */
    private val settingsObserver: ContentObserver = SettingsObserver()
    /**
     * Every registration is posted here. release() removes all of this handler's pending messages,
     * which cancels a registration that has not yet run.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Set to true when a registration is posted and back to false in registerListeners' finally
     * block or in release. start() reads it so it does not post a second registration while one is
     * pending. It is volatile because it is written on the main thread and read from others.
     */
    @Volatile
    private var registering: Boolean = false
    /**
     * Stays null until registerListeners runs on the main thread, and is null again after
     * clearListener or release.
     */
    private var listener: LimitActionListener? = null
    /**
     * Source of AppLimit records keyed by yyyyMMdd date and package. After release it is null, so
     * getAppLimit returns null for everything.
     */
    private var limitManager: AppLimitCache? = null
    /**
     * Null until first loaded. It is replaced, and read in isPackageLimited, inside
     * synchronized(this) blocks.
     */
    private var limitedPackages: MutableSet<String>? = null
    /**
     * Created lazily and reused by scheduleDelayedCheck, so at most one such task is pending on
     * the async handler.
     */
    private var pendingCheck: DelayedCheckTask? = null

    /**
     * When true, checkOrReadPackages no longer reloads a null or empty package set.
     */
    @Volatile
    private var skipPackageRetry: Boolean = false
    /**
     * Holds at most one timer per tag. Tags are built per package by timeOutTag and preNotifyTag.
     */
    private var scheduler: HandlerScheduler? = null

    /**
     * Double-checked creation. The first read skips the lock once an instance exists, and the
     * second read inside the lock makes two racing callers share one controller. The constructor
     * runs inside the lock and only posts its registration, so the lock is held only briefly.
     */
    class InstanceProvider {
        fun getInstance(context: Context): AppLimitController = AppLimitController.getInstance()
            ?: synchronized(this) {
                AppLimitController.getInstance() ?: AppLimitController(context.applicationContext)
                    .also { setInstance(it) }
            }
    }

    /**
     * The flag is set before the post, so a start() call right after construction sees a
     * registration pending and does not post another.
     */
    init {
        registering = true
        Logger.info(TAG, "init() AppLimitController initialized")
        limitManager = AppLimitCache.getInstance(this.context)
        scheduler = HandlerScheduler()
        mainHandler.post { registerListeners(this) }
    }

    /**
     * Debounces to 200 ms. The same task is removed and posted again, so ten calls within 200 ms
     * give one run, 200 ms after the last call. Because shouldRefresh is false, the run skips its
     * own updateLimitOnceDates step and goes straight to initForLimits.
     */
    fun scheduleDelayedCheck() {
        if (pendingCheck == null) {
            pendingCheck = DelayedCheckTask()
        }
        pendingCheck?.let {
            it.setShouldRefresh(false)
            AsyncUtil.getHandler().removeCallbacks(it)
            AsyncUtil.getHandler().postDelayed(it, 200L)
        }
    }

    /**
     * Runs on the AsyncUtil handler. Each task is posted with the observer itself as token, and
     * removeCallbacksAndMessages(this) first drops any earlier task carrying that token, so a
     * burst of URI changes gives one refresh. scheduleDelayedCheck posts without a token, so its
     * pending task is not removed here.
     */
    private inner class SettingsObserver : ContentObserver(AsyncUtil.getHandler()) {

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            val delayedCheckTask = DelayedCheckTask()
            delayedCheckTask.setShouldRefresh(true)
            AsyncUtil.getHandler().removeCallbacksAndMessages(this)
            AsyncUtil.getHandler().postDelayed(delayedCheckTask, this, 200L)
        }
    }

    private inner class DelayedCheckTask : Runnable {

        /**
         * Volatile because it is set on the posting thread and read when the handler runs the
         * task.
         */
        @Volatile
        private var shouldRefresh: Boolean = true

        fun setShouldRefresh(enable: Boolean) {
            shouldRefresh = enable
        }

        /**
         * Stored limit-once dates are refreshed first when requested. initForLimits then reloads
         * packages and reschedules timers under the controller lock.
         */
        override fun run() {
            if (shouldRefresh) {
                updateLimitOnceDates()
            }
            runInitForLimits(this@AppLimitController)
        }
    }

    companion object {
        private const val TAG = "AppLimitController"

        /**
         * Exposed as a plain static field for Java callers.
         */
        @JvmField
        val instanceProvider = InstanceProvider()

        /**
         * Holds only the application context, which is why the lint warning is suppressed.
         * Volatile so the unlocked read in InstanceProvider sees a fully assigned reference.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: AppLimitController? = null

        /**
         * This yyyyMMdd string is the day key for every limit lookup and every limit-once
         * comparison, so a record belongs to the day TimeUtils formats for the timestamp.
         */
        private fun formatDate(timestamp: Long): String {
            return TimeUtils.formatTimestamp("yyyyMMdd", timestamp)
        }

        /**
         * Adds the delay computed for the setting's limit type to the base limit. For example, a
         * limit of 3,600,000 ms with a delay worth 600,000 ms gives 4,200,000. A null setting
         * gives 0, and a null delay gives the bare limit.
         */
        private fun calculateLimitTime(appLimitSetting: AppLimitSetting?, appLimitDelay: AppLimitDelay?): Long {
            var timeLimit = 0L
            if (appLimitSetting != null) {
                timeLimit = appLimitSetting.getTimeLimit()
                if (appLimitDelay != null) {
                    timeLimit += appLimitDelay.getDelayTimeCalculated(appLimitSetting.getLimitType())
                }
            }
            return timeLimit
        }

        /**
         * Returns false for a null limit or a null setting. For example, a type 3 setting checked
         * against (2, 3) gives true, and a type 1 setting gives false.
         */
        private fun isLimitTypeIn(appLimit: AppLimit?, vararg types: Int): Boolean {
            val limit = appLimit ?: return false
            val setting = limit.setting ?: return false
            val limitType = setting.getLimitType()
            return types.any { it == limitType }
        }

        fun getInstance(): AppLimitController? = instance

        /**
         * Passing null makes the next InstanceProvider call build a new controller.
         */
        fun setInstance(controller: AppLimitController?) {
            instance = controller
        }

        fun getInstance(context: Context): AppLimitController = instanceProvider.getInstance(context)

        /**
         * One tag per package means one timeout timer per package. The hasTimer checks skip
         * scheduling while that package's timer is pending.
         */
        private fun timeOutTag(pkg: String): String = "TAG_TIME_OUT $pkg"

        fun runInitForLimits(controller: AppLimitController) {
            controller.initForLimits()
        }

        /**
         * Kept separate from the timeout tag so a package can have a pre-notice timer and a
         * timeout timer at once.
         */
        private fun preNotifyTag(pkg: String): String = "TAG_PRE_NOTIFY $pkg"

        /**
         * Runs on the main thread through mainHandler. With notifyForDescendants set to true, a
         * change to any URI under the limit-settings URI triggers the observer. The finally block
         * clears the flag even after a failure, so a later start() can post again. If an exception
         * is thrown after the observer is registered, the listener stays null.
         */
        fun registerListeners(controller: AppLimitController) {
            try {
                val resolver = controller.context.contentResolver
                val uri = LimitSettings.limitSettingsUri
                resolver.registerContentObserver(uri, true, controller.settingsObserver)
                controller.listener = LimitActionProcessor(controller.context, controller.scheduler)
            } catch (e: Exception) {
                Logger.error(TAG, "registerListeners() failed: ${e.message}")
            } finally {
                controller.registering = false
            }
        }

        /**
         * Checks run in this order: packages that cannot be limited return at once, then the
         * phone-use or minors prompt, then disabled time, then the per-app limit. Each earlier
         * prompt returns before the later checks. With no listener the prompts are skipped, but
         * the limit bookkeeping below still runs.
         */
        @JvmStatic
        fun handleMoveToForeground(controller: AppLimitController, timestamp: Long, pkg: String) {
            if (WellbeingAppLists.getCanNotLimitAppList(controller.context).contains(pkg)) {
                return
            }
            val currentListener = controller.listener
            if (currentListener != null) {
                val currentTime = TimeSource.instance.currentTimeMillis()
                val today = formatDate(currentTime)
                val limitInfo = controller.getAppLimit(today, pkg)
                val dorreTraState = controller.getDorreTraState(pkg)
                val enablePrompt = dorreTraState.first
                val minorsMode = dorreTraState.second
                // minorsMode here means the package is on the minors-mode black list.
                if (enablePrompt || minorsMode) {
                    currentListener.onPreventIndulge(pkg, limitInfo, false, true, false)
                    return
                }
                val disabledTimeManager = DisabledTimeManager.getInstance(controller.context)
                // The prompt checks use the current time, while the limit bookkeeping below uses
                // the event timestamp.
                val isInDisabledTime = disabledTimeManager.isInDisabledTime(currentTime)
                val ignoredPackages = disabledTimeManager.getIgnoredPackages()
                // Packages on the disabled-time ignore list keep running during disabled time.
                if (isInDisabledTime && !ignoredPackages.contains(pkg)) {
                    currentListener.onPreventIndulge(pkg, limitInfo, true, false, false)
                    return
                }
            } else {
                Logger.warn(TAG, "moveToForeground() mOnLimitActionListener is null")
            }
            // Only time-based types 2 and 3 record a foreground start here. Round counts are
            // handled in handleGameRoundStopped.
            if (controller.isPackageLimited(pkg, timestamp)) {
                val date = formatDate(timestamp)
                val limitInfo = controller.getAppLimit(date, pkg)
                if (limitInfo == null) {
                    Logger.warn(TAG, "moveToForeground() pkg=$pkg appLimit is null")
                } else if (isLimitTypeIn(limitInfo, 2, 3)) {
                    val limitRecord = limitInfo.record
                    if (limitRecord != null) {
                        // A set flag means no collectUsedInfo ran since the last foreground.
                        // Returning keeps the earlier lastStamp, so the running interval is not
                        // restarted.
                        if (limitRecord.isLastForeground) {
                            Logger.error(TAG, "moveToForeground() pkg=$pkg double foreground detected, now=$timestamp, last=$limitRecord")
                            return
                        }
                        limitRecord.isLastForeground = true
                        // The interval is stamped with elapsedRealtime, the same clock
                        // collectUsedInfo subtracts from, so wall-clock changes do not alter the
                        // measured duration.
                        limitRecord.lastStamp = TimeSource.instance.elapsedRealtime()
                        controller.limitManager?.putLimit(date, pkg, limitInfo)
                    }
                    // isGameRound is false, so the one-round-left notice is not sent on
                    // foreground.
                    controller.applyLimitState(limitInfo, false)
                }
            }
        }

        /**
         * Works like the foreground path but takes a self-minors flag that also forces the prompt.
         * The re-registration is only posted, so this call continues with whatever listener is set
         * when the next line reads it.
         */
        private fun onPreventIndulgeActivity(
            controller: AppLimitController,
            timestamp: Long,
            pkg: String,
            isSelfMinorsMode: Boolean
        ) {
            Logger.info(TAG, "onPreventIndulgeActivity(overload2) pkg=$pkg, time=$timestamp, multiApp=$isSelfMinorsMode")
            if (controller.listener == null) {
                Logger.warn(TAG, "onPreventIndulgeActivity() listener is null, re-registering")
                controller.registering = true
                controller.mainHandler.post { registerListeners(controller) }
            }
            val currentListener = controller.listener
            if (currentListener != null) {
                val date = formatDate(TimeSource.instance.currentTimeMillis())
                val limitInfo = controller.getAppLimit(date, pkg)
                val dorreTraState = controller.getDorreTraState(pkg)
                val enablePrompt = dorreTraState.first
                val minorsMode = dorreTraState.second
                if (enablePrompt || minorsMode || isSelfMinorsMode) {
                    // The self-minors flag is passed through as the last argument. On the other
                    // prompt paths it is false.
                    currentListener.onPreventIndulge(pkg, limitInfo, false, true, isSelfMinorsMode)
                    return
                }
                val disabledTimeManager = DisabledTimeManager.getInstance(controller.context)
                // Unlike handleMoveToForeground, disabled time is tested at the passed timestamp.
                val isInDisabledTime = disabledTimeManager.isInDisabledTime(timestamp)
                val ignoredPackages = disabledTimeManager.getIgnoredPackages()
                if (isInDisabledTime && !ignoredPackages.contains(pkg)) {
                    currentListener.onPreventIndulge(pkg, limitInfo, true, false, false)
                    return
                }
                if (limitInfo != null) {
                    val setting = limitInfo.setting
                    // Only method 1 is checked here.
                    if (setting != null && setting.getMethod() == 1 && controller.isUsedUp(limitInfo, pkg)) {
                        // The prompt is shown only when the record's limit type is used up by
                        // isUsedUp's rules.
                        currentListener.onPreventIndulge(pkg, limitInfo, false, false, false)
                    }
                }
                return
            }
            Logger.warn(TAG, "onPreventIndulgeActivity() listener is still null after re-registration")
        }

        /**
         * Only round-counting types 1 and 3 react. The record's round counter is incremented and
         * saved before applyLimitState runs with isGameRound true, which is the only caller path
         * that can fire the one-round-left notice.
         */
        @JvmStatic
        fun handleGameRoundStopped(controller: AppLimitController, pkg: String) {
            val timestamp = TimeSource.instance.currentTimeMillis()
            if (controller.isPackageLimited(pkg, timestamp)) {
                val date = formatDate(timestamp)
                val limitInfo = controller.getAppLimit(date, pkg)
                if (limitInfo == null) {
                    Logger.warn(TAG, "gameRoundStopped() pkg=$pkg appLimit is null")
                } else if (isLimitTypeIn(limitInfo, 1, 3)) {
                    val limitRecord = limitInfo.record
                    if (limitRecord != null) {
                        limitRecord.roundUsed = limitRecord.roundUsed + 1
                    }
                    controller.limitManager?.putLimit(date, pkg, limitInfo)
                    controller.applyLimitState(limitInfo, true)
                }
            }
        }

        @JvmStatic
        fun handleDateChange(controller: AppLimitController, timestamp: Long, isAlarm: Boolean) {
            // For example, a timestamp three minutes after midnight gives a difference of 180,000
            // ms and is accepted. Exactly midnight gives 0 and is rejected, and 00:10:00 gives
            // 600,000 and is rejected.
            val timeDiff = timestamp - TimeUtils.getStartOfDay(timestamp)
            // Only a change shortly after midnight counts as a real date change
            val isValidChange = timeDiff > 0L && timeDiff < 600000L
            if (!isValidChange) {
                Logger.warn(
                    TAG,
                    "dateChange() invalid time change detected, ignoring. " +
                            "time=${TimeUtils.formatTimestamp("yyyyMMdd HH:mm:ss", timestamp)}, " +
                            "current=${TimeUtils.formatTimestamp("yyyyMMdd HH:mm:ss", System.currentTimeMillis())}"
                )
            } else {
                val startOfDay = TimeUtils.getStartOfDay(timestamp)
                // This is the last millisecond of the previous day. Ending each session there and
                // restarting it at midnight splits the usage between the two day keys.
                val endOfLastDay = startOfDay - 1
                // The returned list is cast to ArrayList, so the call must return one.
                val topActivities = WellbeingAppLists.getTopActivities(controller.context) as ArrayList<String>
                if (!AppUtils.isEmpty(topActivities)) {
                    val isSplitScreen = AppUtils.isSplitScreen(controller.context)
                    for (pkg in topActivities) {
                        controller.moveToBackground(endOfLastDay, pkg, isAlarm)
                        // In split screen only the first listed package is sent to the background,
                        // and the loop returns before any package is brought to the foreground
                        // again.
                        if (isSplitScreen) {
                            return
                        }
                        controller.moveToForeground(startOfDay, pkg, isAlarm)
                    }
                }
            }
        }

        /**
         * The foreground or playing state is checked again when the timer fires, so a package that
         * has since left gets no notice.
         */
        fun notifyPreNotifyTimeout(
            controller: AppLimitController,
            pkg: String,
            appLimit: AppLimit,
            remainingTime: Long
        ) {
            if (controller.isManagedPackage(pkg)) {
                controller.onLimitReaching(pkg, appLimit, remainingTime)
            }
        }

        /**
         * Runs when a package's session ends. It records per-minors-user usage for today in the
         * removal table, prunes older removal rows, adds the elapsed interval for time-based
         * limits or clears the package's timers, and always finishes with listener.removeLimit.
         */
        @JvmStatic
        fun collectUsedInfo(controller: AppLimitController, endTime: Long, pkg: String) {
            val today = formatDate(endTime)
            val context = controller.context
            val allCanLimitAndDisabledList = WellbeingAppLists.getAllCanLimitAndDisabledAppList(context) as ArrayList<String>
            UsageStore.getInstance(context).saveAppList(allCanLimitAndDisabledList)
            val minorsModeWhiteList = WellbeingAppLists.getMinorsModeWhiteList(context)

            if (allCanLimitAndDisabledList.contains(pkg) || minorsModeWhiteList.contains(pkg)) {
                // Maps each minors-mode user name to that user's usage of this package up to
                // endTime.
                val userTimeMap = TimeUtils.getTimeUsedForAllMinorsUser(context, pkg, endTime)[pkg]
                if (userTimeMap != null) {
                    val removeAppDataMap = RemoveAppUsageDb.getRemoveUsageMapByPkg(context, pkg)
                    // Only today's rows are compared, so a user with no row today gets a new row
                    // even if older rows exist.
                    val dateMap = removeAppDataMap[today] ?: emptyMap()
                    for ((userName, currentUsage) in userTimeMap) {
                        val existingData = dateMap[userName]
                        // A new row starts with zero removal timestamp and zero pre-removal usage.
                        if (existingData == null) {
                            runCatching {
                                val values = ContentValues().apply {
                                    put("package_name", pkg)
                                    put("date", today)
                                    put("usage_mills", currentUsage)
                                    put("remove_time_stamp", 0L)
                                    put("before_remove_usage", 0L)
                                    put("minors_mode_user_name", userName)
                                }
                                context.contentResolver.insert(SettingsUris.timeStampUri, values)
                            }.onFailure {
                                Logger.error("RemoveAppDBUtil", "insertRemoveUsageData $it")
                            }
                        } else {
                            // Stored usage never decreases. For example, a stored 120,000 ms and a
                            // new reading of 90,000 ms keep 120,000.
                            existingData.usageMills = max(existingData.usageMills, currentUsage)
                            RemoveAppUsageDb.updateRemoveUsage(context, existingData)
                        }
                    }

                    // Rows dated before today that carry a nonzero removal timestamp are deleted.
                    // Rows with a zero removal timestamp stay. Dates are compared as day numbers
                    // from dateToDayNumber.
                    val allRemoveUsageList = RemoveAppUsageDb.getRemoveUsageList(context)
                    // "Today" here comes from System.currentTimeMillis, not TimeSource.
                    val currentDateInt = TimeUtils.dateToDayNumber(TimeUtils.formatTimestamp("yyyyMMdd", System.currentTimeMillis()))
                    val cleanupList = allRemoveUsageList.filter {
                        it.date != null && TimeUtils.dateToDayNumber(it.date) < currentDateInt && it.removeTimeStamp > 0L
                    }
                    for (data in cleanupList) {
                        runCatching {
                            val uri = SettingsUris.timeStampUri
                            val selection = "package_name =? AND minors_mode_user_name =? AND date = ?"
                            context.contentResolver.delete(
                                uri,
                                selection,
                                arrayOf(data.packageName, data.minorsModeUserName, data.date)
                            )
                        }.onFailure {
                            Logger.error("RemoveAppDBUtil", "deleteRemoveUsageData $it")
                        }
                    }
                }
            }

            // The limit type is taken from today's record. Packages that are not time-limited fall
            // to the else branch and lose their timers.
            if (controller.isPackageLimited(pkg, endTime) && isLimitTypeIn(controller.getAppLimit(today, pkg), 2, 3)) {
                val recordDate = formatDate(endTime)
                val appLimit = controller.getAppLimit(recordDate, pkg)
                var updated = false
                if (appLimit != null) {
                    val record = appLimit.record
                    if (record != null) {
                        val lastStamp = record.lastStamp
                        val currentStamp = TimeSource.instance.elapsedRealtime()
                        var newTimeUsed = record.timeUsed
                        // Time is added only after a recorded foreground. For example, lastStamp
                        // 1,000,000 and a current stamp of 1,900,000 add 900,000 ms. Otherwise the
                        // stored total is kept unchanged.
                        if (lastStamp > 0L && record.isLastForeground) {
                            newTimeUsed = record.timeUsed + (currentStamp - lastStamp)
                        } else {
                            Logger.error(TAG, "collectUsedInfo() pkg=$pkg invalid state: lastStamp=$lastStamp, isLastForeground=${record.isLastForeground}")
                        }
                        record.timeUsed = newTimeUsed
                        // Clearing the flag and moving the stamp forward mean a second background
                        // without a foreground in between adds nothing.
                        record.isLastForeground = false
                        record.lastStamp = currentStamp
                        val manager = controller.limitManager
                        if (manager != null) {
                            manager.putLimit(recordDate, pkg, appLimit)
                            updated = true
                        }
                    }
                }
                if (!updated) {
                    Logger.warn(TAG, "collectUsedInfo() pkg=$pkg appLimitRecord is null")
                }
            } else {
                controller.cancelNotifications(pkg)
            }

            // Runs after either branch, whatever the limit state.
            controller.listener?.removeLimit(pkg)
        }

        fun notifyLimitReachingCallback(controller: AppLimitController, pkg: String, appLimit: AppLimit, remainingTime: Long) {
            if (controller.isManagedPackage(pkg)) {
                controller.onLimitReaching(pkg, appLimit, remainingTime)
            }
        }

        /**
         * getTimeUsedNew is called with true and its result is discarded before the limit-reached
         * callback. The same body appears in handleLimitReached.
         */
        @JvmStatic
        fun handleLimitReachedCallback(controller: AppLimitController, pkg: String, appLimit: AppLimit, timestamp: Long) {
            if (controller.isManagedPackage(pkg)) {
                TimeUtils.getTimeUsedNew(controller.context, pkg, true)
                controller.onLimitReached(pkg, appLimit, timestamp)
            }
        }

        @JvmStatic
        fun handleLimitReached(controller: AppLimitController, pkg: String, appLimit: AppLimit, timestamp: Long) {
            if (controller.isManagedPackage(pkg)) {
                TimeUtils.getTimeUsedNew(controller.context, pkg, true)
                controller.onLimitReached(pkg, appLimit, timestamp)
            }
        }
    }

    /**
     * True when the package is the top activity or is in MediaWatcher.getActivePlayingPackages().
     * Timers and timer callbacks check this, so background packages get no notices.
     */
    private fun isManagedPackage(pkg: String): Boolean = WellbeingAppLists.isTopActivity(context, pkg) || MediaWatcher.getActivePlayingPackages().contains(pkg)

    // first: phone limit applies and the package is not exempt; second: package is in the minors mode list
    private fun getDorreTraState(pkg: String): Pair<Boolean, Boolean> {
        // The prompt flag is true only while the phone-use limit is over and the package is not on
        // its white list.
        val limitState = DorreTraController.getInstance(context).getPhoneUseLimitState()
        val minorsModeList = WellbeingAppLists.getMinorsModeBlackList(context)
        val dorreTraWhiteList = WellbeingAppLists.getPhoneUseLimitWhiteList(context)
        val inMinorsMode = minorsModeList.contains(pkg)
        val inWhiteList = dorreTraWhiteList.contains(pkg)
        val enablePrompt = limitState.isOverLimit && !inWhiteList
        return Pair(enablePrompt, inMinorsMode)
    }

    /**
     * The cache clear and listener reset run outside the lock, after the new set is published.
     */
    private fun loadLimitedPackages() {
        // The old set is cleared and the new set is swapped in under the same lock that
        // isPackageLimited reads with.
        synchronized(this) {
            limitedPackages?.clear()
            val packages = LimitSettings.getLimitPackages(context)
            limitedPackages = packages
        }
        limitManager?.clearCache()
        listener?.reset()
    }

    /**
     * A package that is not limited, has method 0 or has type 0 loses its timers and nothing more
     * happens. A package already on today's reached list gets its blocking UI chosen by listener
     * status. Otherwise, only alarm modes 1 and 2 go on: type 1 checks rounds, type 2 schedules
     * time timers, and type 3 schedules time timers only while rounds remain.
     */
    fun applyLimitState(appLimit: AppLimit, isGameRound: Boolean) {
        val setting = appLimit.setting ?: return
        val pkgName = setting.appPackage
        // The usage is read before the gating checks, and the same value feeds both the pre-notice
        // and timeout calculations.
        val timeUsed = TimeUtils.getTimeUsedNew(context, pkgName, false)
        val currentTime = TimeSource.instance.currentTimeMillis()
        // appPackage must be non-null here, or the !! throws.
        if (!isPackageLimited(pkgName!!, currentTime)) {
            cancelNotifications(pkgName)
            return
        }
        if (setting.getMethod() == 0) {
            cancelNotifications(pkgName)
            return
        }
        if (setting.getLimitType() == 0) {
            cancelNotifications(pkgName)
            return
        }

        val currentTimeMillis = TimeSource.instance.currentTimeMillis()
        val today = TimeUtils.formatTimestamp("yyyyMMdd", currentTimeMillis)
        val limitedApps = PreferencesUtil.LimitAppsPref.getLimitApps(context, today)

        // Membership in today's stored limit-app list makes this call show the UI and return,
        // provided the listener status is 1 or 2. Any other status falls through to timer
        // scheduling.
        if (limitedApps != null && limitedApps.contains(pkgName)) {
            val currentListener = listener
            if (currentListener != null) {
                when (currentListener.getStatus(appLimit)) {
                    1 -> {
                        LimitActions.showLimitGameUI(context, pkgName, currentListener.getUsage(appLimit), false, null)
                        return
                    }
                    2 -> {
                        val delay = appLimit.delay
                        // With no delay, the delay count shown is 0.
                        val delayCount = delay?.data ?: 0
                        val count = currentListener.getCount(appLimit, 0L)
                        LimitActions.showLimitTimeUI(this.context, pkgName, count, delayCount, false, null)
                        return
                    }
                }
            }
        }

        val alarmMode = setting.getAlarmMode()
        // Any other alarm mode leaves existing timers in place and schedules nothing.
        if (alarmMode == 1 || alarmMode == 2) {
            val limitType = setting.getLimitType()
            when (limitType) {
                1 -> {
                    onGameLimitReaching(appLimit, isGameRound)
                    onGameLimitReached(appLimit)
                }
                2 -> {
                    checkPreNotify(appLimit, timeUsed)
                    scheduleTimeOut(appLimit, timeUsed)
                }
                3 -> {
                    onGameLimitReaching(appLimit, isGameRound)
                    // When rounds are exhausted, pending time timers are dropped, because the
                    // limit is already reached by rounds.
                    if (!onGameLimitReached(appLimit)) {
                        checkPreNotify(appLimit, timeUsed)
                        scheduleTimeOut(appLimit, timeUsed)
                    } else {
                        cancelNotifications(pkgName)
                    }
                }
            }
        }
    }

    /**
     * Each branch returns false while budget remains, so reaching the end means the budget, its
     * delay counted, is used up.
     */
    private fun isUsedUp(limitInfo: AppLimit, pkg: String): Boolean {
        when (limitInfo.setting?.getLimitType()) {
            // For example, total 3 and used 2 returns false. Used 3 falls through and counts as used up.
            1 -> if (limitInfo.totalRounds > limitInfo.usedRounds) return false
            // The limit time includes the delay. For example, a limit of 3,600,000 ms with
            // 3,600,000 ms used is not greater, so it falls through as used up.
            2 -> if (calculateLimitTime(limitInfo.setting, limitInfo.delay) > TimeUtils.getTimeUsedNew(context, pkg, false)) return false
            3 -> {
                val totalRounds = limitInfo.totalRounds
                val usedRounds = limitInfo.usedRounds
                val limitTime = calculateLimitTime(limitInfo.setting, limitInfo.delay)
                val timeUsed = TimeUtils.getTimeUsedNew(context, pkg, false)
                // Type 3 counts as within budget only while both rounds and time remain. Running
                // out of either counts as used up.
                if (totalRounds > usedRounds && limitTime > timeUsed) return false
            }
            else -> return false
        }
        return true
    }

    /** A package reached today stays limited only while its limit is in force and used up. */
    fun isLimitReached(pkg: String, timestamp: Long): Boolean {
        // Without a record or setting for that day, the package never counts as reached.
        val limitInfo = getAppLimit(formatDate(timestamp), pkg) ?: return false
        val setting = limitInfo.setting ?: return false
        // The method is checked before isPackageLimited, which can trigger a package reload.
        return setting.getMethod() != 0 && isPackageLimited(pkg, timestamp) && isUsedUp(limitInfo, pkg)
    }

    /**
     * A package is limited only if it is in the loaded set, has a record for the timestamp's day,
     * and has a nonzero limit type. With workingDays equal to 0 it is limited only on its stored
     * limitOnceDate, compared with the current date rather than the timestamp's date. Otherwise
     * TimeUtils.isDayAllowed decides from the weekday mask. A null limitOnceDate gives false.
     */
    private fun isPackageLimited(pkg: String, timestamp: Long): Boolean {
        checkOrReadPackages()
        // Read under the same lock that loadLimitedPackages swaps the set under.
        val containsPkg = synchronized(this) { limitedPackages?.contains(pkg) == true }
        if (containsPkg) {
            val limitInfo = getAppLimit(formatDate(timestamp), pkg) ?: return false
            val setting = limitInfo.setting
            if (setting != null && setting.getLimitType() != 0) {
                val weekDays = setting.workingDays
                val isDayAllowed = if (weekDays == 0) {
                    setting.limitOnceDate?.run {
                        return@run TextUtils.equals(this, formatDate(TimeSource.instance.currentTimeMillis()))
                    } == true
                } else {
                    TimeUtils.isDayAllowed(weekDays, timestamp)
                }
                if (isDayAllowed) {
                    return true
                }
            }
            val calendar = Calendar.getInstance(TimeZoneConstants.defaultZone)
            calendar.timeInMillis = timestamp
            TimeUtils.getWeekDayName(calendar.get(Calendar.DAY_OF_WEEK))
        }
        return false
    }

    /**
     * The unlocked check reloads whenever the set is null or empty. An empty result from settings
     * therefore reloads on every check until skipPackageRetry is set.
     */
    fun checkOrReadPackages() {
        val needLoad = limitedPackages == null || (limitedPackages?.isEmpty() == true)
        if (needLoad && !this.skipPackageRetry) {
            Logger.warn(TAG, "checkOrReadPackagesWithLimitSettings() packages not loaded, retrying")
            loadLimitedPackages()
        }
    }

    /**
     * Notifies only for the top activity, only on a round change, and only when exactly one round
     * is left. For example, with 5 total rounds, 4 used gives a notice, while 3 or 5 used do not.
     */
    private fun onGameLimitReaching(appLimit: AppLimit, isRoundChange: Boolean) {
        val setting = appLimit.setting ?: return
        val pkgName = appLimit.pkgName
        val isTopActivity = WellbeingAppLists.isTopActivity(context, pkgName)
        if (!isTopActivity) return

        val totalRounds = appLimit.totalRounds
        if (appLimit.usedRounds + 1 == totalRounds && isRoundChange) {
            Logger.info(TAG, "onGameLimitReaching() pkg=$pkgName")
            listener?.onGameLimitReaching(pkgName, appLimit)
        }
    }

    /**
     * Reached once used rounds are at least the total, so a total of 0 counts as reached at once.
     * The record is then marked with real limit type 1. The return value lets type 3 skip its time
     * timers.
     */
    private fun onGameLimitReached(appLimit: AppLimit): Boolean {
        val setting = appLimit.setting ?: return false
        val pkgName = appLimit.pkgName
        val reached = appLimit.usedRounds >= appLimit.totalRounds
        if (reached) {
            appLimit.record?.realLimitType = 1
            Logger.info(TAG, "onGameLimitReached() pkg=$pkgName")
            listener?.onGameLimitReached(pkgName, appLimit)
        }
        return reached
    }

    /**
     * For example, a limit of 3,600,000 ms with 3,000,000 ms used leaves 600,000 ms. notifyTime is
     * then 300,000, and the timer fires after 302,000 ms, about 298 s before the limit. With
     * 300,000 ms or less remaining, no pre-notice is scheduled. A pending timer with the same tag
     * keeps its original schedule.
     */
    private fun checkPreNotify(appLimit: AppLimit, timeUsed: Long) {
        val setting = appLimit.setting ?: return
        val pkg = setting.appPackage!!
        if (!isManagedPackage(pkg)) return

        val limitTime = calculateLimitTime(setting, appLimit.delay)
        val remainingTime = limitTime - timeUsed
        // warn five minutes before the limit is reached
        val notifyTime = remainingTime - 300000L
        if (notifyTime <= 0L) {
            Logger.warn(TAG, "checkPreNotify() pkg=$pkg notify time is negative, too late")
            return
        }

        val tag = preNotifyTag(pkg)
        val task = { notifyLimitReachingCallback(this, pkg, appLimit, notifyTime) }
        scheduler?.let {
            if (!it.hasTimer(tag)) {
                it.addTimer(tag, Runnable { task() }, remainingTime - 298000L)
            }
        }
    }

    /**
     * A limit that is already exhausted is reported at once with 0, before the foreground check,
     * so it fires even for background packages. Otherwise the timeout fires 2,000 ms after the
     * computed remaining time. For example, 600,000 ms remaining fires after 602,000 ms. A pending
     * timer with the same tag is kept.
     */
    private fun scheduleTimeOut(appLimit: AppLimit, timeUsed: Long) {
        val setting = appLimit.setting ?: return
        val pkg = setting.appPackage
        val limitTime = calculateLimitTime(setting, appLimit.delay)
        val remainingTime = limitTime - timeUsed
        if (remainingTime <= 0L) {
            onLimitReached(pkg!!, appLimit, 0L)
            return
        }
        if (!isManagedPackage(pkg!!)) return

        val tag = timeOutTag(pkg)
        val task = LimitReachedCallback(this, pkg, timeUsed, appLimit, remainingTime)
        scheduler?.let {
            if (!it.hasTimer(tag)) {
                it.addTimer(tag, Runnable { task.invoke() }, remainingTime + 2000L)
            }
        }
    }

    /**
     * A null or empty package clears every package's timers. Otherwise only that package's timeout
     * and pre-notice timers are removed.
     */
    private fun cancelNotifications(pkg: String?) {
        if (TextUtils.isEmpty(pkg)) {
            scheduler?.clearTimers()
        } else if (pkg != null) {
            scheduler?.removeTimer(timeOutTag(pkg))
            scheduler?.removeTimer(preNotifyTag(pkg))
        }
    }

    private fun onLimitReached(pkg: String, appLimit: AppLimit, remainingTime: Long) {
        Logger.info(TAG, "onLimitReached() pkg=$pkg, taskRunningTime=$remainingTime")
        listener?.onTimeLimitReached(pkg, appLimit, remainingTime)
    }

    private fun onLimitReaching(pkg: String, appLimit: AppLimit, remainingTime: Long) {
        Logger.info(TAG, "onLimitReaching() pkg=$pkg, timePassed=$remainingTime")
        listener?.onTimeLimitReaching(pkg, appLimit, remainingTime)
    }

    /**
     * Packages are loaded first because updateAppTimeLimit filters through isPackageLimited. The
     * whole sequence holds the controller lock, which getAppLimit and getLimitRecords also take.
     */
    @Synchronized
    private fun initForLimits() {
        Logger.info(TAG, "initForLimits() initializing limit settings")
        loadLimitedPackages()
        DisabledTimeManager.getInstance(context).reload()
        updateAppTimeLimit()
    }

    /**
     * After release, or after clearListener with no registration pending, this rebuilds the cache
     * and scheduler and posts a new registration. initForLimits still runs at once on the caller's
     * thread, before the new listener exists.
     */
    fun start() {
        Logger.info(TAG, "start() AppLimitController starting")
        if (listener == null && !registering) {
            limitManager = AppLimitCache.getInstance(context)
            scheduler = HandlerScheduler()
            registering = true
            mainHandler.post { registerListeners(this) }
        }
        initForLimits()
    }

    fun enterDisabledTime(usableApps: List<String>, timestamp: Long, isAlarm: Boolean) {
        Logger.info(TAG, "enterDisabledTime() time=$timestamp, calibrated=$isAlarm, usableApps=${usableApps.size}")
        listener?.onEnterDisabledTime(usableApps, timestamp, isAlarm)
    }

    /**
     * The cache result is cast to ArrayList, so getLimits must return one or null.
     */
    @Synchronized
    fun getLimitRecords(date: String, packages: Set<String>?): ArrayList<AppLimit>? {
        return limitManager?.getLimits(date, packages) as ArrayList<AppLimit>?
    }

    fun exitDisabledTime(usableApps: List<String>, timestamp: Long, isAlarm: Boolean) {
        Logger.info(TAG, "exitDisabledTime() time=$timestamp, calibrated=$isAlarm, usableApps=${usableApps.size}")
        // Of the arguments, only the timestamp reaches the listener.
        listener?.onExitDisabledTime(timestamp)
    }

    fun cancelDorreTra() {
        Logger.info(TAG, "cancelDorreTra() cancelling phone limit")
        listener?.onCancelDorreTra()
    }

    /**
     * Shares the controller lock with initForLimits and the other synchronized methods.
     */
    @Synchronized
    fun getAppLimit(date: String, pkg: String): AppLimit? = limitManager?.getLimit(date, pkg)

    /**
     * The work is posted to AsyncUtil. The lock covers only the logging and the post. The (time,
     * package) argument order selects a different ActionRunnable constructor than
     * moveToForeground's (package, time).
     */
    @Synchronized
    fun moveToBackground(endTime: Long, pkg: String, isAlarm: Boolean) {
        Logger.info(TAG, "moveToBackground() pkg=$pkg, time=$endTime, calibrated=$isAlarm")
        AsyncUtil.post(ActionRunnable(this, endTime, pkg))
    }

    @Synchronized
    fun moveToForeground(startTime: Long, pkg: String, isAlarm: Boolean) {
        Logger.info(TAG, "moveToForeground() pkg=$pkg, time=$startTime, calibrated=$isAlarm")
        AsyncUtil.post(ActionRunnable(this, pkg, startTime))
    }

    fun onDorreTraReached(interval: Long, pkg: String, realtime: Boolean, isTimeout: Boolean) {
        Logger.info(TAG, "onDorreTraReached() pkg=$pkg, time=$interval, calibrated=$realtime, showAnim=$isTimeout")
        listener?.onDorreTraReached(interval, pkg, realtime, isTimeout)
    }

    /**
     * The third argument is forwarded as the self-minors-mode flag of the private overload.
     */
    fun onPreventIndulgeActivity(endTime: Long, pkg: String, calibrated: Boolean) {
        onPreventIndulgeActivity(this, endTime, pkg, calibrated)
    }

    /**
     * Sends a tips broadcast of type 10 carrying the timestamp. It is limited to one target
     * package and delivered only to receivers that hold the named permission.
     */
    fun preNotifyEnterDisabledTime(timestamp: Long, isAlarm: Boolean) {
        Logger.info("AppLimitController", "preNotifyEnterDisabledTime() time=${TimeUtils.formatTimestamp("yyyyMMdd HH:mm:ss", timestamp)}, calibrated=$isAlarm")
        val intent = Intent("coloros.intent.action.APP_USAGE_TIPS").apply {
            setPackage("com.coloros.digitalwellbeing")
            addFlags(AppUtils.getIntentFlag())
            putExtra("tips_type", 10)
            putExtra("time", timestamp)
        }
        context.sendBroadcast(intent, "oppo.permission.OPPO_COMPONENT_SAFE")
    }

    /**
     * Callbacks are dropped from now on. A later start() registers again, because the listener is
     * null and no registration is pending.
     */
    fun clearListener() {
        listener = null
    }

    fun setSkipPackageRetry(skip: Boolean) {
        skipPackageRetry = skip
    }

    /**
     * Steps run in this order: unregister the observer, drop pending main-thread registrations,
     * remove the pending delayed check, then clear timers, cache, listener and package set. Each
     * of the first three is wrapped separately, so one failure does not skip the rest.
     */
    override fun release() {
        Logger.info(TAG, "release() starting resource cleanup")
        try {
            context.contentResolver.unregisterContentObserver(settingsObserver)
        } catch (e: Exception) {
            Logger.error(TAG, "release() failed to unregister observer: ${e.message}")
        }
        try {
            mainHandler.removeCallbacksAndMessages(null)
            // A registration removed here never reaches its finally, so its flag is cleared here.
            registering = false
        } catch (e: Exception) {
            Logger.error(TAG, "release() failed to clear main handler: ${e.message}")
        }
        try {
            pendingCheck?.let {
                AsyncUtil.getHandler().removeCallbacks(it)
                pendingCheck = null
            }
        } catch (e: Exception) {
            Logger.error(TAG, "release() failed to remove delay runnable: ${e.message}")
        }
        scheduler?.clear()
        scheduler = null
        limitManager?.release()
        limitManager = null
        listener = null
        limitedPackages?.clear()
        limitedPackages = null
        Logger.info(TAG, "release() completed successfully")
    }

    /**
     * Refreshes limit-once dates, then loads today's records for the limited set. Every record's
     * package has its timers cancelled, so each pass rebuilds the schedule. Round limits are
     * handled inline. Time limits are measured with one batched usage query: exhausted ones go to
     * the listener in one list, and foreground or playing ones get new timeout and pre-notice
     * timers.
     */
    fun updateAppTimeLimit() {
        Logger.info(TAG, "updateAppTimeLimit() updating app time limits")
        updateLimitOnceDates()
        val now = TimeSource.instance.currentTimeMillis()
        val today = formatDate(now)
        // The limited set is passed as it stands at this moment, read without the lock.
        val limitRecords = getLimitRecords(today, limitedPackages)
        if (limitRecords.isNullOrEmpty()) {
            return
        }
        val currentTime = TimeSource.instance.currentTimeMillis()
        val date = TimeUtils.formatTimestamp("yyyyMMdd", TimeSource.instance.currentTimeMillis())

        val reachedPackages = PreferencesUtil.LimitAppsPref.getLimitApps(context, date)

        val pkgLimitInfoList = HashSet<String>()
        val pkgLimitInfos = HashMap<String, ArrayList<AppLimit>>()

        limitRecords.forEach { appLimit ->
            appLimit.setting?.let { setting ->
                val pkg = setting.appPackage ?: return@let
                if (setting.getMethod() == 0 || setting.getLimitType() == 0 || !isPackageLimited(pkg, currentTime)) {
                    // Both branches cancel, so packages that are no longer limited end up with no
                    // timers.
                    cancelNotifications(pkg)
                } else {
                    cancelNotifications(pkg)
                    pkgLimitInfoList.add(pkg)
                    pkgLimitInfos.getOrPut(pkg) { ArrayList() }.add(appLimit)
                }
            }
        }

        reachedPackages?.size

        val reachedLimits = ArrayList<AppLimit>()
        val reachedLimitTimes = ArrayList<Long>()
        val pkgList = ArrayList(pkgLimitInfoList)
        // Usage values line up with pkgList by index. A missing index counts as 0 ms used.
        val batchTimes = TimeUtils.getListTimeUsedNew(context, pkgList)

        pkgList.indices.forEach { index ->
            val appLimits = pkgLimitInfos[pkgList[index]]
            appLimits?.forEach { appLimit ->
                appLimit.setting?.let { setting ->
                    val pkg = setting.appPackage
                    val alarmMode = setting.getAlarmMode()
                    val limitType = setting.getLimitType()
                    // Each value is cast to Long, so the batch must hold Long entries.
                    val time = if (index < batchTimes.size) batchTimes[index] as Long else 0L

                    if (alarmMode != 1 && alarmMode != 2) {
                        return@let
                    }
                    when (limitType) {
                        1 -> {
                            onGameLimitReaching(appLimit, false)
                            onGameLimitReached(appLimit)
                        }
                        2 -> {
                            reachedLimits.add(appLimit)
                            reachedLimitTimes.add(time)
                        }
                        3 -> {
                            onGameLimitReaching(appLimit, false)
                            if (!onGameLimitReached(appLimit)) {
                                reachedLimits.add(appLimit)
                                reachedLimitTimes.add(time)
                            } else {
                                cancelNotifications(pkg)
                            }
                        }
                    }
                }
            }
        }

        // Only round-based work was needed, so the listener list call is skipped.
        if (reachedLimits.isEmpty()) {
            return
        }

        val validLimits = ArrayList<AppLimit>()
        val validTimes = ArrayList<Long>()

        for (i in reachedLimits.indices) {
            val appLimit = reachedLimits[i]
            if (appLimit.setting != null) {
                validLimits.add(appLimit)
                // Times stay aligned with their limits as entries without a setting are filtered
                // out.
                validTimes.add(if (i < reachedLimitTimes.size) reachedLimitTimes[i] else 0L)
            }
        }

        val topActivities = WellbeingAppLists.getTopActivities(context)
        val pendingNotifies = ArrayList<AppLimit>()

        for (i in validLimits.indices) {
            val appLimit = validLimits[i]
            val time = validTimes[i]
            val setting = appLimit.setting ?: continue

            val pkg = setting.appPackage
            // For example, a 3,600,000 ms limit with 3,700,000 ms used gives -100,000, so the
            // entry is treated as exhausted.
            val remain = calculateLimitTime(setting, appLimit.delay) - time

            // Exhausted limits are reported whether or not the package is in the foreground.
            if (remain <= 0L) {
                pendingNotifies.add(appLimit)
            } else if (topActivities.contains(pkg) || MediaWatcher.getActivePlayingPackages().contains(pkg!!)) {
                val pkgName = pkg!!
                val timeoutTag = timeOutTag(pkgName)
                if (scheduler?.hasTimer(timeoutTag) == false) {
                    // The timeout fires 2,000 ms past the remaining time, the same as
                    // scheduleTimeOut, and is skipped while one is pending.
                    scheduler?.addTimer(timeoutTag, LimitReachedTask(this, pkgName, time, appLimit, remain), remain + 2000L)
                }

                val notifyTime = remain - 300000L
                if (notifyTime > 0L) {
                    val notifyTag = preNotifyTag(pkgName)
                    if (scheduler?.hasTimer(notifyTag) == false) {
                        val task = Runnable {
                            notifyPreNotifyTimeout(this, pkgName, appLimit, notifyTime)
                        }
                        // Same timing as checkPreNotify: 2 s after the five-minute mark.
                        scheduler?.addTimer(notifyTag, task, remain - 298000L)
                    }
                }
            }
        }

        // The listener is called even when no entry is exhausted, with an empty list.
        listener?.onListTimeLimitReached(pendingNotifies)
    }

    /**
     * Reconciles the stored package-to-date map with the packages whose setting has days_in_week
     * equal to 0. For example, stored {A: d1, B: d2} and queried {B, C} become {B: d2, C: today}.
     * An existing date is never overwritten, so a package keeps the date it was first seen.
     */
    fun updateLimitOnceDates() {
        val uniquePkgSet = ArraySet<String>()

        // While the user is locked the settings can't be read, so the stored limit-once dates stay
        // as they are.
        if (!UserStateCheck.isUserUnlocked(context)) {
            Logger.info("LimitSettingsConfigs", "query limit once packages intercepted due to user didn't modified any wellbeing data!")
            return
        } else {
            var settingsCursor: Cursor? = null
            val settingsUri: Uri = LimitSettings.baseUri
            val applimitSettingsUri: Uri = LimitSettings.limitSettingsUri
            // Both the cursor and this client are closed in the finally block, even when the query
            // throws.
            val client = context.contentResolver.acquireUnstableContentProviderClient(settingsUri)

            try {
                // The value 0 here matches the workingDays of 0 that isPackageLimited treats as
                // limit-once.
                val selectionArgs = arrayOf(0.toString())
                settingsCursor = client?.let { cursorClient ->
                    AppUsageQuery.query(cursorClient, applimitSettingsUri, "days_in_week=?", selectionArgs)
                }
                if (settingsCursor != null && settingsCursor.count > 0) {
                    while (settingsCursor.moveToNext()) {
                        // A null package value can enter the set. It is added to the map but
                        // skipped when the map is written back.
                        uniquePkgSet.add(AppUtils.getColumnValue(String::class.java, settingsCursor, "app_package", null))
                    }
                }
            } catch (e: Exception) {
                // After a query failure the set is empty or partly filled, and the packages
                // missing from it are removed from the store below.
                Logger.warn("LimitSettingsConfigs", e.toString())
            } finally {
                AppUtils.closeCursor(settingsCursor)
                AppUtils.closeClient(client)
            }
        }

        // The dates live in device-protected storage under the name used again for the rewrite
        // below.
        val prefs = PreferencesUtil.getDeviceProtectedPrefs(context, "dwb_limit_once")
        val limitDateMap = ArrayMap<String?, String?>()
        val existingDateMap = prefs.getAll()

        if (existingDateMap != null && !existingDateMap.isEmpty()) {
            try {
                for (pkg in existingDateMap.keys) {
                    // A stored value that is not a String throws ClassCastException. The catch
                    // block keeps the entries copied before it.
                    limitDateMap.put(pkg, existingDateMap.get(pkg) as String?)
                }
            } catch (e: Exception) {
                StringHelper.logError(e, StringBuilder("getAllLimitOnceDate "), "LimitOnce")
            }
        }

        val pkgDateMap = LinkedHashMap<String?, String?>(limitDateMap)
        // Iterating over this snapshot lets entries be removed from the map inside the loop.
        val pkgListSnapshot = pkgDateMap.keys.toList()

        // drop packages that no longer have a limit-once setting
        if (!pkgListSnapshot.isEmpty()) {
            var removedCount = 0
            for (trackedPkg in pkgListSnapshot) {
                if (!uniquePkgSet.contains(trackedPkg)) {
                    pkgDateMap.remove(trackedPkg)
                    val nextRemovedCount = removedCount + 1
                    removedCount = nextRemovedCount
                    if (nextRemovedCount < 0) {
                        throw ArithmeticException("Count overflow has happened.")
                    }
                }
            }
        }

        // new limit-once packages start counting from today
        val currentDate = formatDate(TimeSource.instance.currentTimeMillis())
        var addedCount = 0
        if (!uniquePkgSet.isEmpty()) {
            for (pkg in uniquePkgSet) {
                // Only packages without a stored date get today's date.
                if (TextUtils.isEmpty(pkgDateMap.get(pkg))) {
                    pkgDateMap.put(pkg, currentDate)
                    val nextAddedCount = addedCount + 1
                    addedCount = nextAddedCount
                    if (nextAddedCount < 0) {
                        throw ArithmeticException("Count overflow has happened.")
                    }
                }
            }
        }

        // The clear is committed first, then each entry is committed on its own, so the file is
        // rewritten in full from the reconciled map.
        PreferencesUtil.getDeviceProtectedPrefs(context, "dwb_limit_once").edit().clear().commit()
        for ((pkg, date) in pkgDateMap.entries) {
            if (!TextUtils.isEmpty(pkg)) {
                PreferencesUtil.getDeviceProtectedPrefs(context, "dwb_limit_once").edit().putString(pkg, date).commit()
            }
        }
    }
}

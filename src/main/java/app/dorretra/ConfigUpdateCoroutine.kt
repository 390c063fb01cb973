/*
 * Rebuilds the controller's phone limit config and per-app delay map, then asks the controller to
 * re-evaluate its limit state. It reads every row from DorreTraConfigs and picks the row allowed
 * today. It pairs that row with today's "android" delay from AppLimitDelayDb and stores the result
 * in controller.dorreTraConfig. It then refills controller.delayMap and calls updateDorreTraState.
 * It runs on Dispatchers.Default, launched from the controller's handler callback, and writes the
 * controller's fields directly.
 */
package app.dorretra

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import app.apkinfo.Logger
import app.cache.TimeUtils
import app.time.TimeSource
import app.wellbeing.limit.AppLimitDelayDb
import wellbeing.limit.UserStateCheck
import applimit.AppLimitDelay
import java.util.HashMap

internal class ConfigUpdateCoroutine(
    private val controller: DorreTraController
) {
    suspend operator fun invoke() {
        val context = controller.context
        // While the user is locked it returns before reading anything, so the controller keeps its
        // previous config. If that config is still null, the controller's other methods schedule
        // another update.
        if (!UserStateCheck.isUserUnlocked(context)) {
            return
        }
        // The per-app delay map is keyed by a date taken from TimeSource, while day matching and
        // the phone-wide delay use the wall clock in timeStamp.
        val usageRealTime = TimeSource.instance.currentTimeMillis()
        Logger.d("DorreTraController", "actual updateConfig")
        val list = DorreTraConfigs.queryDorreTraConfigs(context)
        val timeStamp = System.currentTimeMillis()
        var config: DorreTraConfig? = null
        var anyLimitOn = false
        // The first row allowed today wins. anyLimitOn becomes true if any row up to and
        // including that one has state 1.
        for (bean in list) {
            val day = TimeUtils.isDayAllowed(bean.dayInWeek, timeStamp)
            if (bean.state == 1) {
                anyLimitOn = true
            }
            if (day) {
                config = DorreTraConfig(
                    bean,
                    AppLimitDelayDb.getDelay(
                        context,
                        "android",
                        TimeUtils.formatTimestamp("yyyyMMdd", timeStamp)
                    ),
                    bean.state == 1,
                    anyLimitOn
                ).also {
                    Logger.i("DorreTraConfigs", "getPhoneUseLimitData  PhoneUseLimitBean:$bean  DelayBean :${it.delayBean}")
                }
                break
            }
        }
        // If no row matches today, a bean with zero hours and zero minutes is stored with isLimit
        // false. The controller then treats the day as unlimited instead of rescheduling a reload,
        // and anyLimitOn still reports whether any row had state 1.
        controller.dorreTraConfig = config ?: DorreTraConfig(
            PhoneUseLimitBean(DorreTraConfigs.DEFAULT_VALUE, DorreTraConfigs.DEFAULT_VALUE, DorreTraConfigs.DEFAULT_VALUE, DorreTraConfigs.DEFAULT_VALUE),
            null,
            isLimit = false,
            anyLimitOn = anyLimitOn
        )
        // The map is cleared before putAll so that packages with no delay row for the new date
        // lose their old entries.
        controller.delayMap.clear()
        val date = TimeUtils.formatTimestamp("yyyyMMdd", usageRealTime)
        controller.delayMap.putAll(context.selectDelayMap(date))
        // timerScheduleReached is false because this evaluation follows a config refresh, not a
        // timer firing.
        controller.updateDorreTraState(
            timeStamp,
            "",
            TimeSource.instance.isCalibrated(),
            false
        )
    }

    /**
     * Builds a map from package name to delay for a yyyyMMdd date. When the secure setting
     * minors_mode_enabled is 1, it returns an empty map, so getPhoneUseLimitState subtracts no
     * per-app delays. Null rows and rows without a package name are skipped, and a later row for
     * the same package replaces an earlier one.
     */
    private fun Context.selectDelayMap(date: String): HashMap<String, AppLimitDelay> {
        val map = HashMap<String, AppLimitDelay>()
        val minorsModeState =
            Settings.Secure.getInt(contentResolver, "minors_mode_enabled", 0) == 1
        Logger.d("MinorsModeUtils", "getMinorsModeState: $minorsModeState")
        if (minorsModeState) {
            return map
        }
        val list = AppLimitDelayDb.queryDelayList(this, "delay_date=?", arrayOf(date))
        if (list != null) {
            for (delay in list) {
                if (delay != null && !TextUtils.isEmpty(delay.packageName)) {
                    map[delay.packageName] = delay
                }
            }
        }
        return map
    }
}

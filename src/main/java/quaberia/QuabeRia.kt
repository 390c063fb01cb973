/*
 * Watches com.coloros.melrelio come to the foreground and counts its process deaths within 1000 ms
 * of that. The count is stored as "version:count" under family_guard_crash_key in Settings.System.
 * onForegroundActivitiesChanged must run first to set foregroundID and foregroundTime, and
 * onProcessDied compares against them. Once the count reaches 6 for the current app version,
 * clearQuabeRia writes 0 to oplus_system_family_defend. Other code, such as the logout receiver,
 * can also call clearQuabeRia directly.
 */
package quaberia

import android.content.Context
import android.provider.Settings
import app.apkinfo.ApkInfoHelper
import app.apkinfo.Logger

/**
 * 二代防护尝试自恢复
 */
object QuabeRia {
    private const val FAMILY_GROUP_CRASH_KEY = "family_guard_crash_key"
    private const val TAG = "QuabeRiaUtil"

    /**
     * A value of -1 means no melrelio activity has been recorded yet.
     */
    private var foregroundID = -1

    /**
     * Stays -1 until the first foreground event is recorded.
     */
    private var foregroundTime: Long = -1

    /**
     * 清除二代防护标志位
     * @param context context
     */
    @JvmStatic
    fun clearQuabeRia(context: Context?) {
        // With a null context nothing is written; only a debug line is logged.
        if (context != null) {
            // Any exception thrown by the settings write is caught here and logged, not passed to
            // the caller.
            runCatching {
                Settings.System.putInt(
                    /*cr = */context.contentResolver,
                    /*name = */"oplus_system_family_defend",
                    /*def = */0
                )
            }.getOrElse {
                Logger.error(TAG, "putIntToSystem: error oplus_system_family_defend 0")
            }
            Logger.debug(TAG, "clearQuabeRia: success")
        } else {
            Logger.debug(TAG, "clearQuabeRia: fall")
        }
    }


    /**
     * 记录家庭守护进入前台的活动ID和时间
     * @param activityID
     * @param visible
     * @param packageName
     */
    fun onForegroundActivitiesChanged(activityID: Int, visible: Boolean, packageName: String?) {
        if (visible) {
            // Records only when the activity id changes, so repeated visible events for the same
            // activity keep the first time.
            if ("com.coloros.melrelio" == packageName && foregroundID != activityID) {
                foregroundID = activityID
                foregroundTime = System.currentTimeMillis()
                Logger.debug(TAG, "onForegroundActivitiesChanged:")
            }
        }
    }

    /**
     * 家庭守护进入前台后1秒内进程死亡时记录崩溃次数，同一版本累计6次则清除二代防护标志位
     * @param activityId
     * @param context
     * @param packageName
     */
    fun onProcessDied(activityId: Int, context: Context, packageName: String?) {
        // Example: foreground at 5000 ms and death at 5800 ms gives 800, which is under 1000 and
        // is counted. A death at 6200 ms is ignored.
        if (activityId == foregroundID && "com.coloros.melrelio" == packageName
            && (System.currentTimeMillis() - foregroundTime) < 1000
        ) {
            val crashValue = Settings.System.getString(context.contentResolver, FAMILY_GROUP_CRASH_KEY)
            Logger.debug(TAG, "getCrashValue: $crashValue")
            val crashData: Array<String>?
            if (crashValue != null) {
                val split = crashValue.split(":").toTypedArray()
                // A stored value without exactly one colon, such as "a:b:c", counts as missing and
                // is replaced with a count of 1.
                crashData = if (split.size != 2) null
                else split
            } else {
                crashData = null
            }
            if (crashData != null) {
                /**意外数据 */
                val version = crashData[0]
                var crashTimes = 0
                try {
                    // A count that is not a number stays 0, so the next stored count becomes 1.
                    crashTimes = crashData[1].toInt()
                } catch (e: NumberFormatException) {
                    Logger.debug(TAG, "onProcessDied: toInt error: ${e.message}")
                }
                val appVersion = ApkInfoHelper.getAppVersion(context)
                if (version == appVersion) {
                    // Pre-increment: a stored "V:5" with the same version becomes "V:6", which
                    // reaches 6 and triggers the clear. The count is not reset afterwards, so
                    // later crashes on that version store 7, 8 and so on, clearing each time.
                    val newCrashValue = "${appVersion}:${++crashTimes}"
                    putCrashValue(context, newCrashValue)
                    if (crashTimes >= 6) {
                        clearQuabeRia(context)
                    } else {
                        Logger.debug(TAG, "onProcessDied: < 6")
                    }
                } else {
                    // A version change restarts the count at 1.
                    putCrashValue(context, "${appVersion}:1")
                }
            } else {
                val appVersion = ApkInfoHelper.getAppVersion(context)
                putCrashValue(context, "${appVersion}:1")
            }
        }
    }

    /**
     * 向设置中记录二代防护一些数据
     * @param context context
     * @param value 二代防护属性
     */
    private fun putCrashValue(context: Context, value: String) {
        // If the write fails, the error is logged and the setting keeps its old value.
        runCatching {
            Settings.System.putString(
                context.contentResolver, FAMILY_GROUP_CRASH_KEY, value
            )
        }.getOrElse {
            Logger.error(TAG, "putStringToSystem: error $FAMILY_GROUP_CRASH_KEY $value")
        }
    }
}

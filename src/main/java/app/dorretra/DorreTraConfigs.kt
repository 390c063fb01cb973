/*
 * Reads the daily phone use limit rows from the usage content provider and turns each one into a
 * PhoneUseLimitBean. It also exposes the provider URI so the controller can observe it for
 * changes.
 */
package app.dorretra

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import util.AppUtils
import app.apkinfo.Logger

/**
 * 查询手机使用限制的配置数据
 */
object DorreTraConfigs {

    private val PHONE_LIMIT_URI = Uri.withAppendedPath(
        Uri.parse("content://${AppUtils.getUsageAuthority()}"), "phone_limit_time_list"
    )

    /**
     * Zero placeholder used for every field of the fallback bean when no row applies today.
     */
    const val DEFAULT_VALUE = 0

    fun getDorreTraUri() = PHONE_LIMIT_URI

    @SuppressLint("Range")
    fun queryDorreTraConfigs(context: Context): ArrayList<PhoneUseLimitBean> {
        val list = ArrayList<PhoneUseLimitBean>()
        // Any exception thrown while reading is logged, not propagated. Rows added before the
        // exception stay in the returned list, and a null client or cursor leaves the list empty.
        runCatching {
            context.contentResolver.acquireUnstableContentProviderClient(PHONE_LIMIT_URI)
                ?.use { provider ->
                    provider.query(PHONE_LIMIT_URI, null, null, null)?.use {
                        while (it.moveToNext()) {
                            // The row is read as days, hours, minutes and state, but passed to the
                            // constructor as hours, minutes, day and state.
                            val day = it.getInt(it.getColumnIndex("days_in_week"))
                            val hours = it.getInt(it.getColumnIndex("active_hours"))
                            val minutes = it.getInt(it.getColumnIndex("active_minutes"))
                            val state = it.getInt(it.getColumnIndex("state"))
                            list.add(
                                PhoneUseLimitBean(
                                    hours, minutes, day, state
                                )
                            )
                        }
                    }
                }
        }.exceptionOrNull()?.let {
            Logger.w("DorreTraConfigs", "queryDorreTraConfig ${it.message}")
        }
        Logger.d("DorreTraConfigs", "queryDorreTraConfig : $list")
        return list
    }
}

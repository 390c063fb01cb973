/*
 * Reads and updates removed-app usage rows through the content provider at
 * SettingsUris.timeStampUri. Both readers query rows, turn each through parseRow into a
 * RemoveAppData and drop those without a package name; one returns the list, the other groups one
 * package's rows by date and user name. Every public method catches any Throwable, logs it and
 * falls back to an empty result or no change.
 */
package app.usage

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import app.apkinfo.Logger
import guard.settings.SettingsUris

object RemoveAppUsageDb {
    private const val TAG = "RemoveAppDBUtil"

    /**
     * Reads every row with no selection or sort order; a null cursor or any thrown error yields an
     * empty list.
     */
    @SuppressLint("Range")
    @JvmStatic
    fun getRemoveUsageList(context: Context): List<RemoveAppData> {
        try {
            val cursor = context.contentResolver.query(
                SettingsUris.timeStampUri,
                null,
                null,
                null,
                null,
            )
            var rows: List<RemoveAppData> = emptyList()

            if (cursor != null) {
                // The sequence hands back the same cursor moved one row on, so each row must be
                // parsed before the next step and the list built while use still holds the cursor
                // open.
                cursor.use { cursor ->
                    rows =
                        generateSequence { if (cursor.moveToNext()) cursor else null }.map {
                            parseRow(it)
                        }.filterNotNull().toList()
                }
            }
            return rows
        } catch (e: Throwable) {
            Logger.error(TAG, "getRemoveUsageData $e")
        }
        Logger.debug(TAG, "getRemoveUsageData pkgName:null")
        return emptyList<RemoveAppData>()
    }

    /**
     * Reads one row at the cursor's current position; a null package_name skips the row by
     * returning null, while date and user name may come back null.
     */
    private fun parseRow(
        cursor: Cursor,
    ): RemoveAppData? {
        val pkgName = cursor.getString(cursor.getColumnIndex("package_name"))
        if (pkgName != null) {
            val data = RemoveAppData(
                pkgName,
                cursor.getString(cursor.getColumnIndex("date")),
                cursor.getLong(cursor.getColumnIndex("usage_mills")),
                cursor.getLong(cursor.getColumnIndex("remove_time_stamp")),
                cursor.getLong(cursor.getColumnIndex("before_remove_usage")),
                cursor.getString(cursor.getColumnIndex("minors_mode_user_name")),
            )
            Logger.debug(TAG, "getRemoveUsageData $data")
            return data
        }
        return null
    }

    /**
     * @return Map<date, Map<userName, RemoveAppData>>
     */
    @SuppressLint("Range")
    @JvmStatic
    fun getRemoveUsageMapByPkg(context: Context, pkgName: String): Map<String, Map<String?, RemoveAppData>> {
        try {
            // Builds one ? placeholder per package, giving package_name IN (?) here, with the name
            // passed as a bound argument.
            val inClause = listOf(pkgName).joinToString(",", "(", ")", transform = { "?" })
            val selection = "package_name IN $inClause"
            val cursor = context.contentResolver.query(
                SettingsUris.timeStampUri,
                null,
                selection,
                listOf(pkgName).toTypedArray(),
                null
            )
            var rows: List<RemoveAppData> = emptyList()

            if (cursor != null) {
                cursor.use { cursor ->
                    rows =
                        generateSequence { if (cursor.moveToNext()) cursor else null }.map {
                            parseRow(it)
                        }.filterNotNull().toList()
                }
            }

            // For rows (d1, u1), (d1, null), (d2, u1) this gives {d1: {u1, null}, d2: {u1}}; a
            // later row with the same date and user name replaces an earlier one.
            val removeDateUserName = mutableMapOf<String, MutableMap<String?, RemoveAppData>>()
            rows.forEach {
                // Rows without a date can't be grouped and are left out.
                if (it.date == null) {
                    return@forEach
                }

                var userNameRemoveApp = removeDateUserName[it.date!!]
                if (userNameRemoveApp == null) {
                    userNameRemoveApp = mutableMapOf<String?, RemoveAppData>()
                    removeDateUserName[it.date!!] = userNameRemoveApp
                }
                userNameRemoveApp[it.minorsModeUserName] = it
            }
            return removeDateUserName
        } catch (e: Throwable) {
            Logger.error(TAG, "getRemoveUsageData $e")
        }
        Logger.debug(TAG, "getRemoveUsageData pkgName:null")
        return emptyMap()
    }

    @JvmStatic
    fun updateRemoveUsage(context: Context, data: RemoveAppData) {
        try {
            val values = ContentValues()
            values.put("date", data.date)
            values.put("usage_mills", data.usageMills)
            values.put("remove_time_stamp", data.removeTimeStamp)
            values.put("before_remove_usage", data.beforeRemoveUsage)
            // Rows are matched by package and user name only (a null user name matches rows with
            // none). Date is written, not matched, so every row for that pair gets these values.
            // Failures are logged and not rethrown.
            val userName = data.minorsModeUserName
            // Bound arguments are one for the IS NULL form and two otherwise, matching the
            // placeholders; the returned count of updated rows is ignored, so a record with no
            // matching row goes unreported.
            context.contentResolver.update(
                SettingsUris.timeStampUri,
                values,
                if (userName == null) "package_name = ? AND minors_mode_user_name IS NULL" else "package_name = ? AND minors_mode_user_name = ?",
                listOfNotNull(data.packageName, userName).toTypedArray(),
            )

            Logger.debug(TAG, "updateRemoveUsageData  $data")
        } catch (t: Throwable) {
            Logger.error(TAG, "updateRemoveUsageData $t")
        }
    }

}

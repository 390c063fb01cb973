/*
 * Inserts one app_delay row, built from a copy of the given values with user_id added. It then
 * logs the row's details and empties the AppLimitCache.
 */
package delaytask;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.apkinfo.Logger;
import app.limit.AppLimitCache;
import database.DatabaseHolder;

/**
 * Posted by AppUsageProvider: stores one app-use-limit delay (an app_delay row, under the user id
 * ChangeUserIdTask last set) and clears the limit cache, so today's limit is read again with it.
 */
public final class InsertDelayTask implements Runnable {
    public final ContentProvider provider;
    public final ContentValues values;
    public final String clientId;
    public final String packageName;
    public final String appName;
    public final int data;
    public final int delayLimitType;
    public final int rounds;
    public final int delayTimes;
    public final int type;
    public final long timestamp;
    public final String day;

    public InsertDelayTask(ContentProvider provider, ContentValues values, String clientId, String packageName,
                           String appName, int data, int delayLimitType, int rounds, int delayTimes, int type,
                           long timestamp, String day) {
        this.provider = provider;
        this.values = values;
        this.clientId = clientId;
        this.packageName = packageName;
        this.appName = appName;
        this.data = data;
        this.delayLimitType = delayLimitType;
        this.rounds = rounds;
        this.delayTimes = delayTimes;
        this.type = type;
        this.timestamp = timestamp;
        this.day = day;
    }

    @Override
    public final void run() {
        Context context = provider.getContext();
        // Copying the values means adding user_id leaves the caller's ContentValues unchanged.
        ContentValues row = new ContentValues(values);
        // user_id is read from the minors_user preferences under key_minors_user_id. It is 0 when
        // no id has been stored there.
        row.put("user_id", context.getSharedPreferences("minors_user", Context.MODE_PRIVATE)
                .getLong("key_minors_user_id", 0L));
        // The returned row id is used only in the log line below.
        long id = DatabaseHolder.Instance.get(context).getDatabase().getOpenHelper().getWritableDatabase()
                .insert("app_delay", SQLiteDatabase.CONFLICT_ABORT, row);
        // Apart from values and provider, the fields are used only in this log line.
        Logger.debug("InsertDelayTask", "delay " + id + ": client " + clientId + ", " + packageName + " (" + appName
                + "), data " + data + ", limit type " + delayLimitType + ", rounds " + rounds + ", times " + delayTimes
                + ", type " + type + ", at " + timestamp + " on " + day);
        // Cleared only after the insert, so the next limit read sees the new delay rather than a
        // value cached before it.
        AppLimitCache.getInstance(context).clearCache();
    }
}

package app.wellbeing.limit;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.apkinfo.Logger;
import applimit.AppLimitDelay;
import database.DatabaseHolder;

/**
 * Reads the delays granted to apps from the app_delay table of the app's database. A failed read
 * is logged and gives no delay.
 */
public final class AppLimitDelayDb {
    private AppLimitDelayDb() {
    }

    /** The latest delay granted to the package on the date (yyyyMMdd), or null. */
    public static AppLimitDelay getDelay(Context ctx, String pkg, String date) {
        List<AppLimitDelay> list = query(ctx,
                "app_package=? AND delay_date=? ORDER BY delay_action_time_stamp DESC LIMIT 1", new String[]{pkg, date});
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<AppLimitDelay> queryDelayList(Context ctx, String selection, String[] args) {
        return query(ctx, selection, args);
    }

    private static List<AppLimitDelay> query(Context ctx, String selection, String[] args) {
        List<AppLimitDelay> list = new ArrayList<>();
        try (Cursor cursor = DatabaseHolder.Instance.get(ctx).getDatabase().getOpenHelper().getReadableDatabase()
                .query("SELECT * FROM app_delay WHERE " + selection, args)) {
            while (cursor.moveToNext()) {
                AppLimitDelay delay = new AppLimitDelay();
                delay.setPackageName(cursor.getString(cursor.getColumnIndexOrThrow("app_package")));
                delay.setAppName(cursor.getString(cursor.getColumnIndexOrThrow("app_name")));
                delay.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
                delay.setData(cursor.getInt(cursor.getColumnIndexOrThrow("data")));
                delay.setRounds(cursor.getInt(cursor.getColumnIndexOrThrow("rounds")));
                delay.setDelayTimes(cursor.getInt(cursor.getColumnIndexOrThrow("delay_times")));
                delay.setActionTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow("delay_action_time_stamp")));
                delay.setDate(cursor.getString(cursor.getColumnIndexOrThrow("delay_date")));
                // delay_limit_type is the kind of delay: it says which limit the delay lifts (2 the
                // time limit for the day, 4 the round limit, 6 both) and is logged as its limit type.
                int delayLimitType = cursor.getInt(cursor.getColumnIndexOrThrow("delay_limit_type"));
                delay.setLimitType(delayLimitType);
                delay.setIgnoreType(delayLimitType);
                list.add(delay);
            }
        } catch (Exception e) {
            Logger.error("AppLimitDelayDb", "query app_delay " + selection, e);
        }
        return list;
    }
}

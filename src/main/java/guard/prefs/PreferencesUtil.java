/*
 * Groups SharedPreferences readers and writers for per-app time-limit records, the per-date list
 * of limited apps, the stored top packages and a time calibration, with each nested class using
 * its own files and keys. Every file is opened through getDeviceProtectedPrefs, so all data lives
 * in device-protected storage and can be read before the user unlocks the device. Limit records
 * are flat keys prefixed with the package name in one file per date, while lists are stored as
 * Gson JSON strings. Most writes use apply(), which returns before the disk write; the calibration
 * save and the legacy migration use commit().
 */
package guard.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Trace;
import android.text.TextUtils;
import android.util.Log;

import com.coloros.remoteguardservice.GuardServiceApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.apkinfo.Logger;
import app.limit.MediaWatcher;
import applimit.AppLimitRecord;

public final class PreferencesUtil {

    public static final class AppLimitRecordPref {

        /**
         * Every field is read from the key packageName plus a suffix, so a package never saved for
         * this date yields defaults: its own name and date, stamp -1, used time 0, rounds 0, limit
         * type 0, not foreground and empty true.
         */
        public static AppLimitRecord getAppLimitRecord(Context context, String date, String packageName) {
            Log.d("PreferencesUtil",
                    System.currentTimeMillis() + " - PerfMon Trace Start getAppLimitRecord for " + date + " " + packageName);
            // The date is used verbatim in the file name, so each day's records sit in a separate
            // file.
            SharedPreferences prefs = PreferencesUtil.getDeviceProtectedPrefs(context, "dwb_app_limit_" + date);
            AppLimitRecord record = new AppLimitRecord();
            record.setAppPackage(prefs.getString(packageName + "-package", packageName));
            record.setDate(prefs.getString(packageName + "-date", date));
            record.setLastStamp(prefs.getLong(packageName + "-last_real_stamp", -1L));
            record.setLastForeground(prefs.getBoolean(packageName + "-foreground", false));
            String usedTimeKey = packageName + "-used_time";
            // Stays 0 unless the legacy store holds a readable value, and is only applied to the
            // record on the legacy path below.
            long timeUsed = 0L;
            record.setTimeUsed(prefs.getLong(usedTimeKey, 0L));
            // Defaults to true and setAppLimitRecord always writes false, so it tells whether this
            // package was ever saved for the date.
            record.setEmpty(prefs.getBoolean(packageName + "-empty", true));
            record.setRoundUsed(prefs.getInt(packageName + "-used_rounds", 0));
            record.setRealLimitType(prefs.getInt(packageName + "-real_limit_type", 0));
            // Used time kept in the older per-day store overrides the record once and is then removed.
            SharedPreferences legacyPrefs = PreferencesUtil.getDeviceProtectedPrefs(context, "limit_used_time_sp");
            if (legacyPrefs != null) {
                Map<String, ?> all = legacyPrefs.getAll();
                // An empty legacy store is left alone and the record keeps the values read above.
                if (all != null && !all.isEmpty()) {
                    // A legacy store with no date for this package is stamped with the requested
                    // date first, so the date check below passes and its value is migrated.
                    if (!legacyPrefs.contains(packageName + "-date")) {
                        legacyPrefs.edit().putString(packageName + "-date", date).commit();
                    }
                    // A stored date other than the requested one marks the whole legacy store as
                    // stale, so every key in it is wiped instead of migrated.
                    if (!TextUtils.equals(legacyPrefs.getString(packageName + "-date", null), date)) {
                        legacyPrefs.edit().clear().commit();
                    } else if (legacyPrefs.contains(packageName)) {
                        try {
                            // A stored value of another type makes getLong throw
                            // ClassCastException; timeUsed then stays 0 and that 0 is still set on
                            // the record.
                            timeUsed = legacyPrefs.getLong(packageName, 0L);
                        } catch (Exception e) {
                            Logger.warn("getAppLimitRecord", "get lastVersionData ," + e);
                        }
                        record.setTimeUsed(timeUsed);
                        // commit() writes synchronously, so the migrated value is gone from the
                        // legacy store before this method returns and is not applied again by a
                        // later read.
                        legacyPrefs.edit().remove(packageName).commit();
                        Map<String, ?> remaining = legacyPrefs.getAll();
                        if (remaining == null || remaining.isEmpty()) {
                            legacyPrefs.edit().clear().commit();
                        }
                    }
                }
            }
            Log.d("PreferencesUtil",
                    System.currentTimeMillis() + " - PerfMon Trace End getAppLimitRecord for " + date + " " + packageName);
            return record;
        }

        /**
         * Writes every field under packageName-prefixed keys in the file named by the record's own
         * date, so the record's date chooses the file; a null record is ignored.
         */
        public static void setAppLimitRecord(Context context, AppLimitRecord record) {
            if (record == null) {
                return;
            }
            Trace.beginSection("setAppLimitRecord");
            String packageName = record.getAppPackage();
            SharedPreferences.Editor editor =
                    PreferencesUtil.getDeviceProtectedPrefs(context, "dwb_app_limit_" + record.getDate()).edit();
            editor.putString(packageName + "-package", packageName);
            editor.putString(packageName + "-date", record.getDate());
            editor.putLong(packageName + "-last_real_stamp", record.getLastStamp());
            editor.putLong(packageName + "-used_time", record.getTimeUsed());
            editor.putInt(packageName + "-used_rounds", record.getRoundUsed());
            // Marks the entry as saved, so a later getAppLimitRecord reports it as not empty.
            editor.putBoolean(packageName + "-empty", false);
            editor.putBoolean(packageName + "-foreground", record.isLastForeground());
            editor.putInt(packageName + "-real_limit_type", record.getRealLimitType());
            // apply() updates the in-memory values at once and writes to disk in the background.
            editor.apply();
            Trace.endSection();
        }
    }

    /**
     * Keeps, per date, the list of limited package names as one JSON array string under
     * "app_list".
     */
    public static final class LimitAppsPref {
        /**
         * Looked up by file name in getLimitAppPrefs, one map per storage mode.
         */
        private static HashMap<String, SharedPreferences> S_CREDENTIAL_PREFS_CACHE;
        private static HashMap<String, SharedPreferences> S_DEVICE_PROTECTED_PREFS_CACHE;
        private static final String TAG = "LimitAppsPref";
        /**
         * One Gson instance encodes and decodes the lists for every method of this class.
         */
        static Gson gson;

        static {
            S_DEVICE_PROTECTED_PREFS_CACHE = new HashMap();
            S_CREDENTIAL_PREFS_CACHE = new HashMap();
            gson = new Gson();
        }

        /**
         * Adds the package to the JSON list under "app_list" in "dwb_limit_apps_" + date. A package
         * already in the list is skipped. Errors are logged, not thrown.
         */
        public static void insertLimitApp(Context context, String date, String packageName) {
            Trace.beginSection("insertLimitApp");
            try {
                Logger.info(TAG, "insertLimitApp" + packageName);
                // Reads, extends and writes back the whole list, so the file always holds the
                // complete array.
                List limitApps = getLimitApps(context, date);
                // A package already present leaves the file untouched; a null list, as Gson yields
                // for a stored literal null, is replaced by a new one.
                if (limitApps == null || !limitApps.contains(packageName)) {
                    if (limitApps == null) {
                        limitApps = new ArrayList();
                    }
                    limitApps.add(packageName);
                    SharedPreferences limitAppPrefs = getLimitAppPrefs(context, date);
                    // The whole list is re-encoded, e.g. ["a"] plus "b" is stored as the string
                    // ["a","b"].
                    String json = gson.toJson(limitApps);
                    SharedPreferences.Editor edit = limitAppPrefs.edit();
                    edit.putString("app_list", json);
                    edit.apply();
                }
            } catch (Exception e) {
                Logger.error(TAG, "insertLimitApp", e);
            }
            Trace.endSection();
        }

        /**
         * Replaces the date's list outright; a null list throws inside the try when logged and the
         * failure is only logged.
         */
        public static void setLimitApps(Context context, String date, List<String> list) {
            try {
                Logger.info(TAG, "setLimitApps" + Arrays.toString(list.toArray()));
                SharedPreferences limitAppPrefs = getLimitAppPrefs(context, date);
                String json = gson.toJson(list);
                SharedPreferences.Editor edit = limitAppPrefs.edit();
                edit.putString("app_list", json);
                edit.apply();
            } catch (Exception e) {
                Logger.error(TAG, "setLimitApps", e);
            }
        }

        /**
         * A missing or empty value, a failure opening the file or malformed JSON each give a new
         * empty list.
         */
        public static List<String> getLimitApps(Context context, String date) {
            List<String> emptyList = new ArrayList<>();
            String string;
            try {
                string = getLimitAppPrefs(context, date).getString("app_list", null);
            } catch (Throwable e) {
                return emptyList;
            }
            if (TextUtils.isEmpty(string)) {
                return emptyList;
            }
            // The TypeToken keeps the ArrayList<String> element type that erasure would drop, so
            // Gson builds a list of strings.
            Type type = new TypeToken<ArrayList<String>>() {}.getType();
            try {
                return (List<String>) gson.fromJson(string, type);
            } catch (Exception e) {
                Logger.warn(TAG, e.getMessage());
                Logger.info(TAG, "getLimitApps " + emptyList);
                return emptyList;
            }
        }

        /**
         * Uses the cache that matches the app's current storage mode. On a cache miss it opens
         * "dwb_limit_apps_" + date in device-protected storage.
         */
        private static SharedPreferences getLimitAppPrefs(Context context, String date) {
            String name = "dwb_limit_apps_" + date;
            SharedPreferences sharedPreferences;
            if (GuardServiceApp.getInstance().isDeviceProtectedStorage()) {
                sharedPreferences = S_DEVICE_PROTECTED_PREFS_CACHE.get(name);
            } else {
                sharedPreferences = S_CREDENTIAL_PREFS_CACHE.get(name);
            }
            // On a miss the file is opened through getDeviceProtectedPrefs on each call; the
            // result is not put into the cache.
            if (sharedPreferences == null) {
                sharedPreferences = PreferencesUtil.getDeviceProtectedPrefs(context, name);
            }
            return sharedPreferences;
        }
    }

    /**
     * Stores the top package list as a JSON array under "top_package" in "app_usage_sp".
     */
    public static final class ActivityMonitorPref {
        private static final String TAG = "ActivityMonitorPref";

        /**
         * Returns the stored non-empty package names followed by the packages MediaWatcher reports
         * as playing; a missing or empty stored value returns an empty list without asking
         * MediaWatcher.
         */
        public static ArrayList<String> getTopActivities(Context context) {
            ArrayList<String> topPackages = new ArrayList<>();
            String string = PreferencesUtil.getDeviceProtectedPrefs(context, "app_usage_sp").getString("top_package", null);
            try {
                if (!TextUtils.isEmpty(string)) {
                    List<String> list = new Gson().fromJson(string, new TypeToken<List<String>>() {}.getType());
                    if (!(list == null || list.isEmpty())) {
                        for (String packageName : list) {
                            if (!TextUtils.isEmpty(packageName)) {
                                topPackages.add(packageName);
                            }
                        }
                    }
                    // Appended after the stored names with no duplicate check, so a package can
                    // appear twice.
                    topPackages.addAll(MediaWatcher.getActivePlayingPackages());
                }
            } catch (Exception e) {
                Logger.error(TAG, "getTopActivities", e);
            }
            Logger.info(TAG, "getTopActivities topPackages: " + topPackages);
            return topPackages;
        }

        /**
         * An empty list clears the whole file instead of writing "[]", so getTopActivities then
         * finds no value and returns an empty list.
         */
        public static void setTopActivities(Context context, List<String> list) {
            SharedPreferences.Editor edit = PreferencesUtil.getDeviceProtectedPrefs(context, "app_usage_sp").edit();
            try {
                if (!list.isEmpty()) {
                    String toJson = new Gson().toJson(list);
                    Logger.info(TAG, "setTopActivities " + toJson);
                    edit.putString("top_package", toJson);
                } else {
                    Logger.info(TAG, "setTopActivities empty");
                    edit.clear();
                }
            } catch (Exception e) {
                // A null list throws at isEmpty and lands here, leaving the editor with no
                // changes.
                Logger.warn(TAG, "saveTopPackageList2SP() e: " + e);
            }
            // Runs even after a caught exception; with no pending changes the file stays as it
            // was.
            edit.apply();
        }

        public static void clearTopActivities(Context context) {
            // Clears every key in "app_usage_sp", not only "top_package".
            PreferencesUtil.getDeviceProtectedPrefs(context, "app_usage_sp").edit().clear().apply();
            Logger.info(TAG, "clear");
        }
    }

    /**
     * Holds the three values written by saveCalibration in "dwb_time_calibrate"; the getters
     * return false or 0 when nothing was saved.
     */
    public static final class TimeCalibratePref {

        public static boolean isCalibrated(Context context) {
            return PreferencesUtil.getDeviceProtectedPrefs(context, "dwb_time_calibrate").getBoolean("if_calibrated", false);
        }

        public static long getCalibratedElapsedTime(Context context) {
            return PreferencesUtil.getDeviceProtectedPrefs(context, "dwb_time_calibrate").getLong("calibrated_elapsed_time", 0L);
        }

        public static long getCalibratedTime(Context context) {
            return PreferencesUtil.getDeviceProtectedPrefs(context, "dwb_time_calibrate").getLong("calibrated_time", 0L);
        }

        /**
         * commit() is synchronous, so reads made after this returns see all three values.
         */
        public static void saveCalibration(Context context, long elapsedTime, long calibratedTime, boolean calibrated) {
            SharedPreferences.Editor edit = PreferencesUtil.getDeviceProtectedPrefs(context, "dwb_time_calibrate").edit();
            edit.putLong("calibrated_time", calibratedTime);
            edit.putLong("calibrated_elapsed_time", elapsedTime);
            edit.putBoolean("if_calibrated", calibrated);
            edit.commit();
        }

        public static void clearTimeCalibrate(Context context) {
            // Removes every key in the file, so the getters return their defaults false and 0
            // afterwards.
            PreferencesUtil.getDeviceProtectedPrefs(context, "dwb_time_calibrate").edit().clear().apply();
        }
    }

    /**
     * Always returns preferences from device-protected storage. A null context falls back to the
     * application instance.
     */
    public static SharedPreferences getDeviceProtectedPrefs(Context context, String name) {
        if (context == null) {
            // The application is used as is when it already runs in device-protected storage,
            // otherwise a device-protected context is derived from it.
            if (GuardServiceApp.getInstance().isDeviceProtectedStorage()) {
                context = GuardServiceApp.getInstance();
            } else {
                context = GuardServiceApp.getInstance().createDeviceProtectedStorageContext();
            }
        } else if (!context.isDeviceProtectedStorage()) {
            context = context.createDeviceProtectedStorageContext();
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}

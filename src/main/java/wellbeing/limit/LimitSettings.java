/*
 * Reads per-package app limit settings from the app_use_limit_settings table of the usage content
 * provider, and reads the set of limited packages. Each query returns an empty result while the
 * user is locked. Otherwise it acquires an unstable provider client, queries through
 * AppUsageQuery, and closes the cursor and client in finally. Rows become AppLimitSetting objects,
 * with the limit-once date read from device-protected preferences. The package set is loaded
 * through a shared LockedValueCache, and the loader tells AppLimitController whether the package
 * retry can be skipped.
 */
package wellbeing.limit;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.ArraySet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import app.apkinfo.Logger;
import app.cache.LockedValueCache;
import kotlin.jvm.functions.Function0;
import app.limit.AppLimitController;
import app.usage.AppUsageQuery;
import applimit.AppLimitSetting;
import guard.prefs.PreferencesUtil;

public final class LimitSettings {
    public static final String authority = util.AppUtils.getUsageAuthority();
    public static final Uri baseUri = Uri.parse("content://" + authority);
    public static final Uri limitSettingsUri = Uri.withAppendedPath(baseUri, "app_use_limit_settings");
    /**
     * Shared cache that getLimitPackages reads through. It only ever receives the loader defined
     * there.
     */
    private static LockedValueCache<Set<String>> packagesCache =
            new LockedValueCache<>("limitedPackagesCache", 100L);

    /**
     * Returns one AppLimitSetting per distinct package found, in the order each package first
     * appears in the cursor. The date is used only in the log.
     */
    public static ArrayList<AppLimitSetting> queryLimitSettings(Context ctx, String date, ArrayList<String> pkgList) {
        StringBuilder selSb = new StringBuilder();
        selSb.append("app_package in (");
        // Builds one placeholder per package, so three packages give "app_package in (?,?,?)",
        // bound to args in list order.
        for (int i = 0; i < pkgList.size(); i++) {
            if (i != 0) {
                selSb.append(",");
            }
            selSb.append("?");
        }
        selSb.append(")");
        String sel = selSb.toString();
        String[] args = pkgList.toArray(new String[0]);
        ArrayList<AppLimitSetting> limitSettings = new ArrayList<>();
        Cursor cursor = null;
        if (!UserStateCheck.isUserUnlocked(ctx)) {
            Logger.debug("LimitSettingsConfigs", "query app limit settings " + date + "," +
                    pkgList + " intercepted due to user didn't modified any wellbeing data!");
            return limitSettings;
        }
        HashMap<String, AppLimitSetting> tmp = new HashMap<>();
        // A null client leaves the cursor null, and an empty list is returned.
        ContentProviderClient cpClient = ctx.getContentResolver().acquireUnstableContentProviderClient(baseUri);
        try {
            if (cpClient != null) {
                cursor = AppUsageQuery.query(cpClient, limitSettingsUri, sel, args);
            }
            if (cursor != null) {
                cursor.moveToFirst();
                do {
                    String pkg = (String) util.AppUtils.getColumnValue(String.class, cursor, "app_package", null);
                    if (pkg == null) {
                        // Inside a do-while, continue jumps to the moveToNext condition, so a row
                        // without a package is skipped rather than ending the loop.
                        continue;
                    }
                    // Rows for the same package are merged into one setting. Later rows overwrite
                    // the single-value fields, while the day masks are combined below.
                    AppLimitSetting setting = tmp.get(pkg);
                    if (setting == null) {
                        setting = new AppLimitSetting();
                        tmp.put(pkg, setting);
                        limitSettings.add(setting);
                    }
                    setting.setAppPackage(pkg);
                    setting.setAlarmMode(util.AppUtils.getIntColumn(cursor, "alarm_mode"));
                    // Converts hours and minutes to milliseconds. For example, 1 hour 30 minutes
                    // gives 3,600,000 + 1,800,000 = 5,400,000.
                    setting.setTimeLimit(util.AppUtils.getIntColumn(cursor, "active_hours") * 60 * 60 * 1000L +
                            util.AppUtils.getIntColumn(cursor, "active_minutes") * 60 * 1000L);
                    setting.setLimitType(util.AppUtils.getIntColumn(cursor, "limit_mode"));
                    setting.setRoundLimit(util.AppUtils.getIntColumn(cursor, "round_number"));
                    setting.setMethod(util.AppUtils.getIntColumn(cursor, "method"));
                    // ORs in the days_in_week value instead of replacing it, so rows with masks
                    // 0b0011 and 0b0100 give 0b0111.
                    setting.setWorkingDays(util.AppUtils.getIntColumn(cursor, "days_in_week") | setting.getWorkingDays());
                    // The limit-once date is stored in the dwb_limit_once preferences, keyed by
                    // package, and is null when absent.
                    String limitOnceDate = TextUtils.isEmpty(pkg) ? null : PreferencesUtil.getDeviceProtectedPrefs(ctx, "dwb_limit_once").getString(pkg, null);
                    setting.setLimitOnceDate(limitOnceDate);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // return the settings read so far
        } finally {
            // Runs on every path after the client was acquired, including after an exception, so
            // the cursor and client are always closed.
            util.AppUtils.closeCursor(cursor);
            util.AppUtils.closeClient(cpClient);
        }
        return limitSettings;
    }

    /**
     * Always returns a setting object. When the user is locked or no row matches, it is a fresh
     * AppLimitSetting whose package was never set. With several matching rows, the last row wins,
     * except for the OR-combined days.
     */
    public static AppLimitSetting queryLimitSettingByPackage(Context ctx, String date, String pkg) {
        Cursor cursor = null;
        AppLimitSetting setting = new AppLimitSetting();
        if (!UserStateCheck.isUserUnlocked(ctx)) {
            Logger.debug("LimitSettingsConfigs", "query app limit settings " + date + "," +
                    pkg + " intercepted due to user didn't modified any wellbeing data!");
            return setting;
        }
        ContentProviderClient cpClient = ctx.getContentResolver().acquireUnstableContentProviderClient(baseUri);
        try {
            if (cpClient != null) {
                cursor = AppUsageQuery.query(cpClient, limitSettingsUri, "app_package=?",
                        new String[]{pkg});
            }
            while (cursor != null && cursor.moveToNext()) {
                setting.setAppPackage(pkg);
                setting.setAlarmMode(util.AppUtils.getIntColumn(cursor, "alarm_mode"));
                setting.setTimeLimit(util.AppUtils.getIntColumn(cursor, "active_hours") * 60 * 60 * 1000L +
                        util.AppUtils.getIntColumn(cursor, "active_minutes") * 60 * 1000L);
                setting.setLimitType(util.AppUtils.getIntColumn(cursor, "limit_mode"));
                setting.setRoundLimit(util.AppUtils.getIntColumn(cursor, "round_number"));
                setting.setMethod(util.AppUtils.getIntColumn(cursor, "method"));
                setting.setWorkingDays(util.AppUtils.getIntColumn(cursor, "days_in_week") | setting.getWorkingDays());
                String limitOnceDate = TextUtils.isEmpty(pkg) ? null : PreferencesUtil.getDeviceProtectedPrefs(ctx, "dwb_limit_once").getString(pkg, null);
                setting.setLimitOnceDate(limitOnceDate);
            }
        } catch (Exception e) {
            // return the setting read so far
        } finally {
            util.AppUtils.closeCursor(cursor);
            util.AppUtils.closeClient(cpClient);
        }
        return setting;
    }

    /**
     * Returns the set of packages that have limit settings, obtained through packagesCache, whose
     * get receives the loader below.
     */
    public static Set<String> getLimitPackages(final Context ctx) {
        Function0 loader = new Function0() {
            @Override
            public final Object invoke() {
                Cursor cursor = null;
                Set<String> set = new ArraySet<>();

                boolean unlocked = UserStateCheck.isUserUnlocked(ctx);

                if (!unlocked) {
                    Logger.info("LimitSettingsConfigs", "query limit setting packages intercepted due to user didn't modified any wellbeing data!");
                    // A locked user or a query exception sets skip-retry to false. A query that
                    // completes sets it to true, even when no client was available and the set is
                    // empty.
                    AppLimitController.instanceProvider.getInstance(ctx).setSkipPackageRetry(false);
                    return set;
                }

                ContentProviderClient cpClient = ctx.getContentResolver().acquireUnstableContentProviderClient(baseUri);
                try {
                    if (cpClient != null) {
                        cursor = AppUsageQuery.query(cpClient, limitSettingsUri, null, null);
                    }
                    Logger.debug("LimitSettingsConfigs", "getLimitPackages cursor=" + cursor);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            // Adds the column value as read, so a row without an app_package value
                            // adds the null default to the set.
                            String string = (String) util.AppUtils.getColumnValue(String.class, cursor, "app_package", null);
                            set.add(string);
                        }
                    }

                    AppLimitController.instanceProvider.getInstance(ctx).setSkipPackageRetry(true);
                } catch (Exception exception) {
                    Logger.warn("LimitSettingsConfigs", "getLimitPackages:" + exception.getMessage());
                    AppLimitController.instanceProvider.getInstance(ctx).setSkipPackageRetry(false);
                } finally {
                    util.AppUtils.closeCursor(cursor);
                    util.AppUtils.closeClient(cpClient);
                }
                Logger.debug("LimitSettingsConfigs", "getLimitPackages:" + set);
                return set;
            }
        };
        return packagesCache.get(loader);
    }
}

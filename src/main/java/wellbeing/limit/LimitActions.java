/*
 * Carries out app limit actions for the wellbeing service. notifyLauncher passes the limited
 * package list to the launcher provider through a content call and skips repeats using the static
 * last-sent state. syncLimitPackages makes the LimitPackageUris table match the list by inserting
 * and deleting rows. The show*UI methods either hand a Bundle describing the cover screen to a
 * BundleCallback or start ExpireTimeCoverActivity through startLimitActivity, then stop the
 * package's music. sendPreNotifyBroadcast sends the advance warning broadcast.
 */
package wellbeing.limit;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.ArraySet;

import com.oplus.flexiblewindow.FlexibleWindowManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import app.apkinfo.Logger;
import app.cache.WellbeingAppLists;
import app.limit.BundleCallback;
import app.limit.MediaWatcher;

public final class LimitActions {
    public static final int defaultMode = 0;
    /**
     * Assigned once in the static block, and parsed into a Uri on each notifyLauncher call.
     */
    private static final String LAUNCHER_AUTHORITIES;
    /**
     * Holds the list from the last launcher call that did not throw, and is compared with each new
     * list so an unchanged state is not sent again.
     */
    private static CopyOnWriteArrayList<String> lastLimitList = new CopyOnWriteArrayList<>();
    /**
     * Stays null until the first launcher call succeeds, so the first notifyLauncher call always
     * reaches the launcher, even when both lists are empty.
     */
    private static Boolean lastMultiApp = null;

    static {
        Logger.debug("ProviderPathUtils", "current version is more than R");
        LAUNCHER_AUTHORITIES = "content://com.android.launcher.OplusFavoritesProvider";
    }

    /**
     * Sends the limit list and the allApps flag to the launcher provider, but only when they
     * differ from the last pair that was sent successfully.
     */
    public static void notifyLauncher(Context ctx, ArrayList<String> limitList, boolean allApps) {
        if (!limitList.isEmpty()) {
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("notifyLauncher() limiting packages: ");
            for (String pkg : limitList) {
                logBuilder.append(pkg);
                logBuilder.append(", ");
            }
            if (logBuilder.length() > 0) {
                // Drops the trailing ", " left by the loop, so ["a", "b"] logs as "a, b". The
                // length is never zero here, because the prefix is always appended.
                logBuilder.setLength(logBuilder.length() - 2);
            }
            Logger.debug("LimitActionConfigs", logBuilder.toString());
        } else {
            Logger.debug("LimitActionConfigs", "notifyLauncher() limitList is empty.");
        }
        // List equality checks the elements in order, so the same packages in a different order
        // count as a change and are sent again.
        if (lastLimitList.equals(limitList)) {
            Boolean bool = lastMultiApp;
            if (bool != null && bool.equals(allApps)) {
                Logger.debug("LimitActionConfigs", "notifyLauncher() not notifying: state is unchanged for limitList.");
                return;
            }
        }

        Bundle extras = new Bundle();
        // Puts a new ArrayList into the Bundle, so later changes to the caller's list cannot
        // change the extras.
        extras.putStringArrayList("limit_use_list", new ArrayList<>(limitList));
        extras.putBoolean("limit_multi_app", allApps);

        try {
            Logger.debug("LimitActionConfigs", "notifyLauncher() LAUNCHER_AUTHORITIES: " + LAUNCHER_AUTHORITIES);
            ContentResolver contentResolver = ctx.getContentResolver();
            Uri uri = Uri.parse(LAUNCHER_AUTHORITIES);
            // Uses method name notify_launcher_limit_app with a null arg, so all data travels in
            // the extras. Any exception returns before the state is recorded.
            contentResolver.call(uri, "notify_launcher_limit_app", null, extras);
        } catch (Exception e) {
            Logger.error("LimitActionConfigs", "notifyLauncher() Exception encountered: ", e);
            return;
        }

        // Update last notified state
        lastLimitList.clear();
        // Recorded only once the launcher call returned, so a failed state is sent again.
        lastLimitList.addAll(limitList);
        lastMultiApp = allApps;
    }

    /**
     * Makes the provider table match limitList in three steps: read the stored packages,
     * bulk-insert the missing ones, delete the ones no longer listed. For example, stored {a, b}
     * and list [b, c] inserts c and deletes a. An empty list skips all of this and deletes every
     * row.
     */
    @SuppressLint("Range")
    public static void syncLimitPackages(Context ctx, ArrayList<String> limitList) {
        Uri uri = LimitPackageUris.contentUri;
        ContentResolver resolver = ctx.getContentResolver();
        // Without a resolver, nothing is changed.
        if (resolver == null) {
            return;
        }
        if (util.AppUtils.isEmpty(limitList)) {
            try {
                resolver.delete(uri, null, null);
                return;
            } catch (Throwable th) {
                Logger.warn("LimitActionConfigs", "delete failed! " + th.getMessage());
                return;
            }
        }
        ArraySet<String> currentSet = new ArraySet<>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{"app_package"}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String pkg = cursor.getString(cursor.getColumnIndex("app_package"));
                    currentSet.add(pkg);
                }
            }
        } catch (Exception e) {
            // If the read fails, currentSet stays empty. Every package in limitList is then
            // treated as new and inserted, and nothing is deleted.
            Logger.warn("LimitActionConfigs", e.getMessage());
        } finally {
            util.AppUtils.closeCursor(cursor);
        }
        // insert the packages the provider does not have yet
        ArrayList<ContentValues> values = new ArrayList<>();
        Iterator<String> it = limitList.iterator();
        while (it.hasNext()) {
            String pkg = it.next();
            // currentSet is not updated inside this loop, so a package listed twice in limitList
            // and not yet stored gets two rows.
            if (!currentSet.contains(pkg)) {
                ContentValues cv = new ContentValues();
                cv.put("app_package", pkg);
                values.add(cv);
            }
        }
        int size = values.size();
        // bulkInsert takes an array. When nothing is new, it is still called, with zero rows.
        ContentValues[] cvArray = new ContentValues[size];
        for (int i = 0; i < size; i++) {
            cvArray[i] = values.get(i);
        }
        try {
            resolver.bulkInsert(uri, cvArray);
        } catch (Exception e) {
            Logger.warn("LimitActionConfigs", e.getMessage());
        }
        // remove the packages that are no longer limited
        Iterator<String> currentIterator = currentSet.iterator();
        while (currentIterator.hasNext()) {
            String pkg = currentIterator.next();
            // This is a linear scan of limitList for each stored package. Each delete has its own
            // try, so one failure does not stop the other deletes.
            if (!limitList.contains(pkg)) {
                try {
                    resolver.delete(uri, "app_package=?", new String[]{pkg});
                } catch (Throwable th) {
                    Logger.warn("LimitActionConfigs", "delete failed! " + th.getMessage());
                }
            }
        }
    }

    /**
     * Shows the cover for a package whose allowed time window is disabled. limit_ui_type is 8 when
     * the package is on the minors-mode black list and 2 otherwise. jump_to_main is true when the
     * package is not the top activity.
     */
    public static void showLimitDisabledTimeUI(Context ctx, String pkg, boolean fiveSecondAnim, BundleCallback callback) {
        boolean isTop = WellbeingAppLists.isTopActivity(ctx, pkg);
        Logger.info("LimitActionConfigs", "showLimitDisabledTimeUI(), packageName=" + pkg + ", topApplication=" + isTop);
        boolean inMinors = WellbeingAppLists.getMinorsModeBlackList(ctx).contains(pkg);
        // In the callback path, the method returns before stopMusicOfPackage. With a null
        // callback, nothing is shown and the music keeps playing.
        if (fiveSecondAnim) {
            if (callback != null) {
                Bundle bundle = new Bundle();
                // window_option 1 is set only on the callback Bundle. The Intent path never sets
                // it.
                bundle.putInt("window_option", 1);
                bundle.putString("package_name", pkg);
                if (inMinors) {
                    bundle.putInt("limit_ui_type", 8);
                } else {
                    bundle.putInt("limit_ui_type", 2);
                }
                bundle.putBoolean("jump_to_main", !isTop);
                callback.onResult(bundle, pkg);
                return;
            }
            return;
        }
        Intent i = new Intent("com.coloros.digitalwellbeing");
        i.setClassName("com.coloros.digitalwellbeing", "com.coloros.digitalwellbeing.module.setting.ExpireTimeCoverActivity");
        // If the explicit component does not resolve, no activity is started, but the package's
        // music is still stopped below.
        ResolveInfo resolve = ctx.getPackageManager().resolveActivity(i, 0);
        if (resolve != null) {
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity
            // context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("package_name", pkg);
            if (inMinors) {
                i.putExtra("limit_ui_type", 8);
            } else {
                i.putExtra("limit_ui_type", 2);
            }
            i.putExtra("jump_to_main", !isTop);
            startLimitActivity(ctx, i, pkg);
        }
        MediaWatcher.stopMusicOfPackage(pkg);
    }

    /**
     * Game-round version of the cover. It always uses limit_ui_type 1, with no minors-list check,
     * and passes playCount as game_round_used. It follows the same callback-or-activity split as
     * the other show methods.
     */
    public static void showLimitGameUI(Context ctx, String pkg, int playCount, boolean fiveSecondAnim, BundleCallback callback) {
        boolean isTop = WellbeingAppLists.isTopActivity(ctx, pkg);
        Logger.info("LimitActionConfigs", "showLimitGameUI(), packageName=" + pkg + ", usedRounds=" + playCount + ", topApplication=" + isTop);
        if (fiveSecondAnim) {
            if (callback != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("window_option", 1);
                bundle.putString("package_name", pkg);
                bundle.putInt("limit_ui_type", 1);
                bundle.putInt("game_round_used", playCount);
                bundle.putBoolean("jump_to_main", !isTop);
                callback.onResult(bundle, pkg);
                return;
            }
            return;
        }
        Intent i = new Intent("com.coloros.digitalwellbeing");
        i.setClassName("com.coloros.digitalwellbeing", "com.coloros.digitalwellbeing.module.setting.ExpireTimeCoverActivity");
        ResolveInfo resolve = ctx.getPackageManager().resolveActivity(i, 0);
        if (resolve != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("package_name", pkg);
            i.putExtra("limit_ui_type", 1);
            i.putExtra("game_round_used", playCount);
            i.putExtra("jump_to_main", !isTop);
            startLimitActivity(ctx, i, pkg);
        }
        MediaWatcher.stopMusicOfPackage(pkg);
    }

    /**
     * The broadcast goes only to the digital wellbeing package, and only to receivers holding the
     * OPPO component-safe permission. The hours extra is always 1. usedMs and limitMs are passed
     * through unchanged.
     */
    public static void sendPreNotifyBroadcast(Context ctx, String pkg, long usedMs, long limitMs) {
        Intent i = new Intent("coloros.intent.action.LIMIT_APP_USE_PRE_NOTIFY");
        i.setPackage("com.coloros.digitalwellbeing");
        // The flags come from AppUtils.getIntentFlag and are added to any flags already on the
        // Intent.
        i.addFlags(util.AppUtils.getIntentFlag());
        i.putExtra("package_name", pkg);
        i.putExtra("hours", 1);
        i.putExtra("used", usedMs);
        i.putExtra("limit", limitMs);
        ctx.sendBroadcast(i, "oppo.permission.OPPO_COMPONENT_SAFE");
    }

    /**
     * Time-limit cover. limit_ui_type is 8 for a package on the minors-mode list and 0 otherwise.
     * In both paths, delay goes into delay_used_minute and usedMinutes into app_use_time_delay,
     * matching how the log labels them.
     */
    public static void showLimitTimeUI(Context ctx, String pkg, int delay, int usedMinutes, boolean fiveSecondAnim, BundleCallback callback) {
        boolean isTop = WellbeingAppLists.isTopActivity(ctx, pkg);
        String str = "showLimitTimeUI(), packageName=" + pkg + ", usedMinute=" + delay + ", appUseTimeDelay=" + usedMinutes
                + ", needFiveSecondAnmi=" + fiveSecondAnim + ", topApplication=" + isTop;
        Logger.info("LimitActionConfigs", str);
        boolean inMinors = WellbeingAppLists.getMinorsModeBlackList(ctx).contains(pkg);
        if (fiveSecondAnim) {
            if (callback != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("window_option", 1);
                bundle.putString("package_name", pkg);
                if (inMinors) {
                    bundle.putInt("limit_ui_type", 8);
                } else {
                    bundle.putInt("limit_ui_type", 0);
                }
                bundle.putInt("delay_used_minute", delay);
                bundle.putInt("app_use_time_delay", usedMinutes);
                bundle.putBoolean("jump_to_main", !isTop);
                callback.onResult(bundle, pkg);
                return;
            }
            return;
        }
        Intent i = new Intent("com.coloros.digitalwellbeing");
        i.setClassName("com.coloros.digitalwellbeing", "com.coloros.digitalwellbeing.module.setting.ExpireTimeCoverActivity");
        ResolveInfo resolve = ctx.getPackageManager().resolveActivity(i, 0);
        if (resolve != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("package_name", pkg);
            if (inMinors) {
                i.putExtra("limit_ui_type", 8);
            } else {
                i.putExtra("limit_ui_type", 0);
            }
            i.putExtra("delay_used_minute", delay);
            i.putExtra("app_use_time_delay", usedMinutes);
            i.putExtra("jump_to_main", !isTop);
            startLimitActivity(ctx, i, pkg);
        }
        MediaWatcher.stopMusicOfPackage(pkg);
    }

    /**
     * Starts the cover activity with options from FlexibleWindowManager.setExtraBundle, built from
     * basic ActivityOptions plus the package under start_timeover_for_pkname. If anything in that
     * path throws, including a Throwable from the window manager, it retries with a plain
     * startActivity. A failure of the retry is only logged.
     */
    private static void startLimitActivity(Context ctx, Intent i, String pkg) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("start_timeover_for_pkname", pkg);
            ActivityOptions activityOptions = ActivityOptions.makeBasic();
            Bundle extraBundle = FlexibleWindowManager.getInstance().setExtraBundle(activityOptions, bundle);
            ctx.startActivity(i, extraBundle);
            Logger.debug("LimitActionConfigs", "showLimitUIStart() setExtraBundle  " + extraBundle);
        } catch (Throwable th) {
            Logger.warn("LimitActionConfigs", "showLimitUIStart() setExtraBundle error: " + th);
            try {
                ctx.startActivity(i);
            } catch (Exception e) {
                Logger.warn("LimitActionConfigs", "showLimitUIStart() e: " + e);
            }
        }
    }

    /**
     * Here showPhone selects the callback path, and fiveSecondAnim only picks the UI type.
     * limit_ui_type is 16 when fiveSecondAnim is set, else 8 for a minors-listed package, else 4.
     * A minors-listed package with fiveSecondAnim set therefore gets 16.
     */
    public static void showDorreTraUI(Context ctx, String pkg, boolean showPhone, boolean fiveSecondAnim, BundleCallback callback) {
        boolean isTop = WellbeingAppLists.isTopActivity(ctx, pkg);
        // The log prints showPhone under the needFiveSecondAnim label.
        Logger.info("LimitActionConfigs", "showDorreTraUI(), packageName=" + pkg + "needFiveSecondAnim=" + showPhone + ", topApplication=" + isTop);
        boolean inMinors = WellbeingAppLists.getMinorsModeBlackList(ctx).contains(pkg);
        if (showPhone) {
            if (callback != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("window_option", 1);
                bundle.putString("package_name", pkg);
                if (fiveSecondAnim) {
                    bundle.putInt("limit_ui_type", 16);
                } else if (inMinors) {
                    bundle.putInt("limit_ui_type", 8);
                } else {
                    bundle.putInt("limit_ui_type", 4);
                }
                bundle.putBoolean("jump_to_main", !isTop);
                callback.onResult(bundle, pkg);
                return;
            }
            return;
        }
        Intent i = new Intent("com.coloros.digitalwellbeing");
        i.setClassName("com.coloros.digitalwellbeing", "com.coloros.digitalwellbeing.module.setting.ExpireTimeCoverActivity");
        ResolveInfo resolve = ctx.getPackageManager().resolveActivity(i, 0);
        if (resolve != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("package_name", pkg);
            if (fiveSecondAnim) {
                i.putExtra("limit_ui_type", 16);
            } else if (inMinors) {
                i.putExtra("limit_ui_type", 8);
            } else {
                i.putExtra("limit_ui_type", 4);
            }
            i.putExtra("jump_to_main", !isTop);
            startLimitActivity(ctx, i, pkg);
        }
        // This runs on the activity path even when the activity did not resolve. The callback path
        // returns before reaching it.
        MediaWatcher.stopMusicOfPackage(pkg);
    }
}

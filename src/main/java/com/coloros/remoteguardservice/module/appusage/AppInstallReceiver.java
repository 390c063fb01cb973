/*
 * Handles package added and removed broadcasts, in both the android and oplus action variants.
 * onReceive only filters the action and hands the intent to AsyncUtil.execute wrapped in a
 * ContextRunnable. processPackageIntent then calls a content provider, records an AppEvent, and
 * skips a repeat of the same action and package. For a new event it refreshes the usage and
 * disabled-time state and rebroadcasts to the melrelio package. When FeatureSwitch is on, it
 * gathers use-limit settings and round support for logging. On an uninstall that removes data, it
 * queues follow-up work. handleRemoveUsageData applies today's stored usage for a removed package.
 * The dedupe state is held per receiver instance.
 */
package com.coloros.remoteguardservice.module.appusage;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import util.StringHelper;
import util.AppUtils;

import com.coloros.remoteguardservice.appevent.AppEvent;
import com.coloros.remoteguardservice.appevent.AppEventManager;
import com.coloros.remoteguardservice.module.appusage.entity.UploadUseSettingInfo;

import quaberia.QuabeRia;

import disabletime.DisabledTimeManager;

import app.feature.FeatureSwitch;

import app.limit.LimitNotifier;
import app.limit.MediaWatcher;

import app.apkinfo.Logger;

import melrelio.report.MelreLioAbnormalReportRepo;

import guard.settings.SettingsUris;
import guard.settings.RemoveUsageUpdater;

import app.store.UsageStore;

import tasks.ContextRunnable;

import app.time.TimeSource;

import app.usage.RemoveAppData;
import app.usage.RemoveAppUsageDb;

import app.cache.AsyncUtil;
import app.cache.TimeUtils;

import wellbeing.limit.ActionUris;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppInstallReceiver extends BroadcastReceiver {
    /**
     * 0 matches neither 8 nor 16, so the first event seen by a receiver is never treated as a
     * repeat.
     */
    public static final int DEFAULT_TYPE = 0;
    // 8: package added, 16: package removed
    private int lastActionType = DEFAULT_TYPE;
    private String lastPackageName = "";
    /**
     * Resolved once when the receiver is constructed, then reused by both static handlers.
     */
    MelreLioAbnormalReportRepo guardStatus = MelreLioAbnormalReportRepo.getRepoLazy().getValue();

    @Override
    @SuppressLint("UnsafeBroadcastReceiverActionDetector")
    public final void onReceive(final Context context, Intent intent) {
        // Null intents and any other actions are ignored.
        if (intent != null) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "android.intent.action.PACKAGE_ADDED") || TextUtils.equals(action, "oplus.intent.action.PACKAGE_ADDED") || TextUtils.equals(action, "oplus.intent.action.PACKAGE_REMOVED") || TextUtils.equals(action, "android.intent.action.PACKAGE_REMOVED")) {
                AsyncUtil.execute(new ContextRunnable(this, context, intent, 2));
            }
        }
    }

    /**
     * Applies today's recorded usage for the removed package, keyed by a yyyyMMdd date. Only
     * today's entry is used. The melrelio status report and the QuabeRia clear run
     * even when there is no usage data.
     */
    public static void handleRemoveUsageData(AppInstallReceiver receiver, Context context, String packageName) {
        // getClass is called only for its effect: it throws NullPointerException when receiver is
        // null.
        receiver.getClass();
        Logger.info("AppInstallReceiver", "handRemoveUsageData packageName:" + packageName);
        long time = TimeSource.instance.currentTimeMillis();
        // The outer usage map is keyed by the same eight-digit year-month-day string, so only
        // today's entry can match.
        String date = TimeUtils.formatTimestamp("yyyyMMdd", time);
        Map<String, Map<String, RemoveAppData>> usageByDate = RemoveAppUsageDb.getRemoveUsageMapByPkg(context, packageName);
        if (usageByDate.isEmpty()) {
            Logger.info("AppInstallReceiver", "data is empty");
        } else {
            // Entries for any other day are left untouched.
            Map<String, RemoveAppData> map = usageByDate.get(date);
            if (map == null || map.isEmpty()) {
                Logger.info("AppInstallReceiver", "data for date is empty, date: " + date);
            } else {
                // RemoveUsageUpdater is called for each entry of today's map with the same
                // timestamp and date. Listeners are notified once, afterwards.
                map.forEach(new RemoveUsageUpdater(time, context, date));
                LimitNotifier.onUsageDataChanged(context, date);
            }
        }
        // This check runs whether or not usage data was found.
        if (packageName.equals("com.coloros.melrelio")) {
            Logger.info("AppInstallReceiver", "melrelio is uninstalled");
            // Status 1003 is reported on this removal, and 1005 on install in
            // processPackageIntent.
            receiver.guardStatus.singleUpLoadMelreLioAbnormalStatus(1003);
            QuabeRia.clearQuabeRia(context);
        }
    }

    public static void processPackageIntent(AppInstallReceiver receiver, Context context, Intent intent) {
        AppEvent.Type type;
        receiver.getClass();
        String action = intent.getAction();
        Uri data = intent.getData();
        // The scheme-specific part of a package URI such as "package:com.example.app" is
        // "com.example.app". Without data the name is null.
        String packageName = data != null ? data.getSchemeSpecificPart() : null;
        Logger.info("AppInstallReceiver", "onReceive " + action + "  packageName:" + packageName);
        // Both ADDED actions give 8. Every other action, including both REMOVED variants, keeps
        // 16.
        int actionType = 16;
        if (TextUtils.equals(action, "android.intent.action.PACKAGE_ADDED") || TextUtils.equals(action, "oplus.intent.action.PACKAGE_ADDED")) {
            actionType = 8;
        }
        // The client may be null, and then the provider call and AppEventManager.addEvent are both
        // skipped. try-with-resources closes a non-null client.
        try (ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(ActionUris.uri)) {
            if (client != null) {
                Bundle bundle = new Bundle();
                if (actionType == 8) {
                    bundle.putString("operation", "install");
                    type = AppEvent.Type.INSTALL;
                } else {
                    bundle.putString("operation", "remove");
                    type = AppEvent.Type.UNINSTALL;
                }
                AppEventManager.addEvent(type, packageName, -1L);
                bundle.putString("package", packageName);
                client.call("ACTION_APP_INSTALL_REMOVE", null, bundle);
            }
        } catch (RemoteException e) {
            Logger.error("AppInstallReceiver", "getCanNotLimitAndDisabledAppList RemoteException " + e.getMessage());
        } catch (Exception e) {
            StringHelper.logError(e, new StringBuilder("getCanNotLimitAndDisabledAppList "), "AppInstallReceiver");
        }
        // Only back-to-back identical events are skipped. For example, an android PACKAGE_ADDED
        // followed by the oplus PACKAGE_ADDED for the same package. The provider call and AppEvent
        // above still ran for the repeat.
        if (actionType == receiver.lastActionType && TextUtils.equals(packageName, receiver.lastPackageName)) {
            Logger.info("AppInstallReceiver", "action and package is same!");
            return;
        }
        receiver.lastActionType = actionType;
        receiver.lastPackageName = packageName;
        // These refreshes run once per new event, before the package-name check, so they run even
        // when the name is empty.
        UsageStore.getInstance(context).onPackageChanged();
        DisabledTimeManager.getInstance(context).refresh();
        // A null or empty package name stops here, so no broadcast or settings work happens for
        // it.
        if (!TextUtils.isEmpty(packageName)) {
            MediaWatcher.copyMusicPackages();
            Intent broadcast = new Intent();
            if (actionType == 8) {
                if (packageName.equals("com.coloros.melrelio")) {
                    Logger.info("AppInstallReceiver", "melrelio is installed");
                    receiver.guardStatus.singleUpLoadMelreLioAbnormalStatus(1005);
                }
                Logger.info("AppInstallReceiver", "CONTENT_NEW_APP");
                broadcast.setAction("coloros.melrelio.action.APP_INSTALLED");
            } else if (actionType == 16) {
                broadcast.setAction("coloros.melrelio.action.APP_REMOVED");
                // An app update sends REMOVED with REPLACING true. That case and a removal that
                // keeps data both skip the cleanup task below.
                boolean replacing = intent.getBooleanExtra("android.intent.extra.REPLACING", false);
                boolean dataRemoved = intent.getBooleanExtra("android.intent.extra.DATA_REMOVED", false);
                Logger.info("AppInstallReceiver", "CONTENT_REMOVE_APP replacing：" + replacing + " dataRemoved :" + dataRemoved);
                broadcast.putExtra("android.intent.extra.REPLACING", replacing);
                broadcast.putExtra("android.intent.extra.DATA_REMOVED", dataRemoved);
                if (!replacing && dataRemoved) {
                    // Queued only for a full uninstall whose data was removed.
                    AsyncUtil.execute(new ContextRunnable(receiver, context, packageName));
                }
            }
            broadcast.putExtra("packageName", packageName);
            // Delivery is limited to the melrelio package.
            broadcast.setPackage("com.coloros.melrelio");
            context.sendBroadcast(broadcast);
            if (FeatureSwitch.isEnabled(context)) {
                // This list holds just the current package, so supportRound below is true only for
                // that package's rows.
                ArrayList packages = new ArrayList();
                packages.add(packageName);
                HashMap settingsMap = new HashMap();
                Cursor cursor = null;
                ContentProviderClient settingsClient = context.getContentResolver().acquireUnstableContentProviderClient(SettingsUris.baseUri);
                try {
                    if (settingsClient != null) {
                        cursor = settingsClient.query(SettingsUris.useLimitSettingsUri, null, null, null, null);
                        if (cursor != null) {
                            // A package can have several rows, one per day, merged into one info.
                            // Hours and minutes each keep their own maximum, so rows (1h, 50m) and
                            // (3h, 10m) give 3 and 50. The other fields come from the last row.
                            while (cursor.moveToNext()) {
                                String appPackage = cursor.getString(cursor.getColumnIndex("app_package"));
                                // Rows for the digitalwellbeing and melrelio packages are excluded
                                // from the map.
                                if (!TextUtils.equals(appPackage, "com.coloros.digitalwellbeing") && !TextUtils.equals(appPackage, "com.coloros.melrelio")) {
                                    UploadUseSettingInfo info = (UploadUseSettingInfo) settingsMap.get(appPackage);
                                    if (info == null) {
                                        info = new UploadUseSettingInfo(appPackage);
                                        settingsMap.put(appPackage, info);
                                    }
                                    info.supportRound = packages.contains(appPackage);
                                    info.opType = 1;
                                    info.setType = cursor.getInt(cursor.getColumnIndex("limit_mode"));
                                    info.roundNum = cursor.getInt(cursor.getColumnIndex("round_number"));
                                    int dayOfWeek = cursor.getInt(cursor.getColumnIndex("days_in_week"));
                                    int hours = cursor.getInt(cursor.getColumnIndex("active_hours"));
                                    info.activeHour = Math.max(info.activeHour, hours);
                                    int minutes = cursor.getInt(cursor.getColumnIndex("active_minutes"));
                                    info.activeMinute = Math.max(info.activeMinute, minutes);
                                    info.mDayHourMap.put(dayOfWeek, hours);
                                    info.triggerPromptType = cursor.getInt(cursor.getColumnIndex("alarm_mode"));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.warn("UploadUtils", "initMatchDayMap() e: " + e);
                } finally {
                    // The cursor and client are closed here whether or not the query threw.
                    AppUtils.closeCursor(cursor);
                    AppUtils.closeClient(settingsClient);
                }
                Logger.info("UploadUtils", "getDBLimitSettings(): " + settingsMap.toString());
                // With no matching rows, a fresh UploadUseSettingInfo for the package is used.
                UploadUseSettingInfo settingInfo = settingsMap.containsKey(packageName) ? (UploadUseSettingInfo) settingsMap.get(packageName) : null;
                if (settingInfo == null) {
                    settingInfo = new UploadUseSettingInfo(packageName);
                }
                // A new cache instance is created for each event, so its one-time load runs a
                // fresh provider query every time.
                boolean supportRound = new GameRoundSupportCache().getSupportPackages(context).contains(packageName);
                StringBuilder reportLog = new StringBuilder();
                reportLog.append("reportContent(), type=");
                reportLog.append(actionType);
                reportLog.append(", content=");
                reportLog.append(packageName);
                reportLog.append(", supportRound=");
                reportLog.append(supportRound);
                reportLog.append(", limitType=");
                reportLog.append(settingInfo.setType);
                Logger.info("IntentActionUtils", reportLog.toString());
                Logger.info("IntentActionUtils", "reportContent");
                StringBuilder receiveLog = new StringBuilder();
                receiveLog.append(action);
                receiveLog.append(" packageName = ");
                receiveLog.append(packageName);
                receiveLog.append(",supportRound=");
                receiveLog.append(supportRound);
                Logger.info("AppInstallReceiver", receiveLog.toString());
            }
        }
    }
}

package com.coloros.remoteguardservice.safecenter.appusage;

import android.content.ContentProvider;
import android.provider.Settings;

import app.apkinfo.Logger;
import delay.DelayReset;
import app.limit.AppLimitCache;
import app.limit.AppLimitController;
import app.dorretra.DorreTraController;
import foreground.LimitAppRepository;

/**
 * A Runnable whose action is chosen by type, and the target object must match that type. Type 0
 * expects a UserBackgroundHandler, CODE_CLEAR_DATA expects an AppUsageProvider, and any other
 * value expects an AppUsageService. A mismatched target makes run() throw ClassCastException on
 * the thread that runs it.
 */
public final class AppUsageTask implements Runnable {
    private static final String TAG = "AppUsageService";

    /**
     * Type 0 is the user-background branch and has no named constant.
     */
    public static final int CODE_CLEAR_DATA = 1;

    public final int type;
    public final Object target;

    public AppUsageTask(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            // 用户切到后台时清理应用限制数据
            case 0: {
                // The handler supplies the owning service, which every step of this branch uses.
                AppUsageService.UserBackgroundHandler userHandler = (AppUsageService.UserBackgroundHandler) target;
                AppUsageService appUsageService = userHandler.getOwner();
                LimitAppRepository.Holder.getInstance(appUsageService).reset();
                // Sets the app-limit flag to 0 after the repository reset and before the limit
                // state is cleared.
                Settings.System.putInt(appUsageService.getApplicationContext().getContentResolver(),
                        "system_key_app_limit_flag", 0);
                Logger.debug(TAG, "onUserBackground.Settings.System.putInt:system_key_app_limit_flag:0");
                AppUsageService.clearLimitState(appUsageService);
                return;
            }
            case CODE_CLEAR_DATA: {
                // Resets delays, reschedules the config update, drops cached limits, then
                // schedules a fresh limit check.
                ContentProvider provider = (AppUsageProvider) target;
                DelayReset.reset();
                DorreTraController.getInstance(provider.getContext()).scheduleUpdateConfig();
                AppLimitCache.getInstance(provider.getContext()).clearCache();
                AppLimitController.Companion.getInstance(provider.getContext()).scheduleDelayedCheck();
                return;
            }
            default:
                // Every type other than 0 and CODE_CLEAR_DATA stops the limit service.
                AppUsageService.stopLimitService((AppUsageService) target);
                return;
        }
    }
}

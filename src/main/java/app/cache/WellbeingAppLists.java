/*
 * Reads app lists from the wellbeing provider for limit and minors-mode checks. Most lists come
 * through LockedValueCache instances, filled by a WellbeingListLoader that is built with 0 for the
 * limit-list cache, 1 for the minors black list and 2 for the phone-use white list. The minors
 * white list is queried directly on every call. registerWellbeingObserver invalidates the
 * black-list or white-list cache when the provider reports a change to it. The limit-list getters
 * return an empty list while UserStateCheck.isUserUnlocked is false.
 */
package app.cache;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.coloros.remoteguardservice.GuardServiceApp;

import foreground.LimitAppRepository;
import app.apkinfo.Logger;
import wellbeing.limit.ActionUris;
import wellbeing.limit.UserStateCheck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class WellbeingAppLists {
    /**
     * Maps the reply keys EXTRA_CAN_LIMIT_APP_LIST and EXTRA_CAN_NOT_LIMIT_APP_LIST to package
     * lists. Three getters below share it.
     */
    private static LockedValueCache<HashMap<String, List<String>>> disabledAndLimitAppListCache;
    public static LockedValueCache<List<String>> minorsModeBlackListCache;
    public static LockedValueCache<List<String>> phoneUseLimitWhiteListCache;

    static {
        disabledAndLimitAppListCache = new LockedValueCache<>("PerfMon disabledAndLimitAppListCache", 5000L);
        phoneUseLimitWhiteListCache = new LockedValueCache<>("PerfMon phoneUseLimitWhiteListCache", 30000L);
        // The field is declared further down without an initializer, so this assignment stays in
        // effect. Observer callbacks run on the main thread through this handler.
        mainHandler = new Handler(Looper.getMainLooper());
        minorsModeBlackListCache = new LockedValueCache<>("PerfMon minorsModeBlackListCache", 30000L);
    }

    private static Handler mainHandler;

    /**
     * True only when the wellbeing package exists and its metadata sets support_family_guard.
     * GET_META_DATA is needed; without it metaData would be null.
     */
    public static boolean isMelreLioSupported(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.coloros.digitalwellbeing", PackageManager.GET_META_DATA);
            if (applicationInfo == null) {
                return false;
            }
            Bundle bundle = applicationInfo.metaData;
            if (bundle == null) {
                return false;
            }
            return bundle.getBoolean("support_family_guard", false);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d("PackageUtil", "PackageManager.NameNotFoundException  " + e);
            return false;
        }
    }

    /**
     * Delegates to the LimitAppRepository instance for this context. AppTimeUsageLoader and
     * TimeUtils send a copy of this list with their usage queries.
     */
    public static ArrayList getTopActivities(Context context) {
        return LimitAppRepository.Holder.getInstance(context).getTopActivities();
    }

    public static boolean isTopActivity(Context context, String packageName) {
        return getTopActivities(context).contains(packageName);
    }

    /**
     * Observes ActionUris.uri and its descendants, and picks the cache to invalidate by the last
     * path segment of the changed URI. Other segments and a null URI are ignored. Each call
     * registers one more observer.
     */
    public static void registerWellbeingObserver() {
        GuardServiceApp.getInstance().getApplicationContext().getContentResolver().registerContentObserver(ActionUris.uri, true, new ContentObserver(mainHandler) {

            @Override // android.database.ContentObserver
            public final void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                if (uri != null) {
                    if ("METHOD_GET_MINORS_MODE_BLACK_LIST".equals(uri.getLastPathSegment())) {
                        WellbeingAppLists.minorsModeBlackListCache.invalidate();
                        return;
                    }
                    if ("METHOD_GET_PHONE_USE_LIMIT_WHITE_LIST".equals(uri.getLastPathSegment())) {
                        WellbeingAppLists.phoneUseLimitWhiteListCache.invalidate();
                    }
                }
            }
        });
    }

    /**
     * Returns the cached phone-use white list, or a new empty list when the cache gives null.
     */
    public static List<String> getPhoneUseLimitWhiteList(Context context) {
        WellbeingListLoader cacheRequest = new WellbeingListLoader(context, 2);
        List<String> cachedList = phoneUseLimitWhiteListCache.get(cacheRequest);
        return cachedList == null ? new ArrayList<>() : cachedList;
    }

    /**
     * Works like getCanLimitAndDisabledAppList, but it also appends one fixed package after the
     * provider list, even when the provider gave nothing. The user check returns before that step,
     * so in that case the result stays empty.
     */
    public static ArrayList getAllCanLimitAndDisabledAppList(Context context) {
        ArrayList result = new ArrayList();
        if (!UserStateCheck.isUserUnlocked(context)) {
            Logger.w("PackageUtil", "query disabled time settings intercepted due to user didn't modified any wellbeing data!");
            return result;
        }
        WellbeingListLoader cacheRequest = new WellbeingListLoader(context, 0);
        HashMap<String, List<String>> appLists = disabledAndLimitAppListCache.get(cacheRequest);
        if (appLists != null && appLists.containsKey("EXTRA_CAN_LIMIT_APP_LIST")) {
            result.addAll(appLists.get("EXTRA_CAN_LIMIT_APP_LIST"));
        }
        result.add("com.heytap.pictorial");
        Logger.d("PackageUtil", "getAllCanLimitAndDisabledAppList " + result);
        return result;
    }

    public static ArrayList<String> getCanLimitAndDisabledAppList(Context context) {
        ArrayList result = new ArrayList();
        if (!UserStateCheck.isUserUnlocked(context)) {
            Logger.w("PackageUtil", "query disabled time settings intercepted due to user didn't modified any wellbeing data!");
            return result;
        }
        WellbeingListLoader cacheRequest = new WellbeingListLoader(context, 0);
        HashMap<String, List<String>> appLists = disabledAndLimitAppListCache.get(cacheRequest);
        if (appLists != null && appLists.containsKey("EXTRA_CAN_LIMIT_APP_LIST")) {
            result.addAll(appLists.get("EXTRA_CAN_LIMIT_APP_LIST"));
        }
        Logger.d("PackageUtil", "getCanLimitAndDisabledAppList " + result);
        return result;
    }

    /**
     * Not cached: each call opens a client on ActionUris.uri and calls
     * METHOD_GET_MINORS_MODE_WHITE_LIST. A count of 0 gives an empty list even if package names
     * are present. Otherwise a non-empty RESULT_PACKAGE_LIST is returned as is, and a missing or
     * empty one leaves the result empty. Errors are logged and also give an empty list.
     */
    public static ArrayList getMinorsModeWhiteList(Context context) {
        ArrayList result = new ArrayList();
        if (!UserStateCheck.isUserUnlocked(context)) {
            Logger.w("PackageUtil", "query getMinorsModeWhiteList intercepted due to user didn't modified any wellbeing data!");
            return result;
        }
        try {
            ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(ActionUris.uri);
            if (client != null) {
                try {
                    Bundle reply = client.call("METHOD_GET_MINORS_MODE_WHITE_LIST", null, new Bundle());
                    if (reply != null) {
                        ArrayList<String> packages = reply.getStringArrayList("RESULT_PACKAGE_LIST");
                        if (reply.getInt("RESULT_PACKAGE_LIST_COUNT", -1) == 0) {
                            result = new ArrayList();
                        } else if (!util.AppUtils.isEmpty(packages)) {
                            result = packages;
                        }
                    }
                } catch (Throwable throwable) {
                    // Closes the client before rethrowing and attaches any close failure as
                    // suppressed, so the original error is the one that propagates.
                    try {
                        client.close();
                    } catch (Throwable closeError) {
                        throwable.addSuppressed(closeError);
                    }
                    throw throwable;
                }
            }
            // Closes the client on the normal path; the catch above handles the error path.
            if (client != null) {
                client.close();
            }
        } catch (RemoteException remoteException) {
            Logger.e("PackageUtil", "getMinorsModeWhiteList RemoteException " + remoteException.getMessage());
        } catch (Exception e) {
            util.StringHelper.logError(e, new StringBuilder("getMinorsModeWhiteList "), "PackageUtil");
        }
        Logger.d("PackageUtil", "getMinorsModeWhiteList " + result);
        return result;
    }

    /**
     * Reads EXTRA_CAN_NOT_LIMIT_APP_LIST from the same cached map that the can-limit getters use.
     */
    public static ArrayList getCanNotLimitAppList(Context context) {
        ArrayList result = new ArrayList();
        if (!UserStateCheck.isUserUnlocked(context)) {
            Logger.w("PackageUtil", "query disabled time settings intercepted due to user didn't modified any wellbeing data!");
            return result;
        }
        WellbeingListLoader cacheRequest = new WellbeingListLoader(context, 0);
        HashMap<String, List<String>> appLists = disabledAndLimitAppListCache.get(cacheRequest);
        if (appLists != null && appLists.containsKey("EXTRA_CAN_NOT_LIMIT_APP_LIST")) {
            result.addAll(appLists.get("EXTRA_CAN_NOT_LIMIT_APP_LIST"));
        }
        return result;
    }

    public static List<String> getMinorsModeBlackList(Context context) {
        WellbeingListLoader cacheRequest = new WellbeingListLoader(context, 1);
        // The black list is always reloaded instead of served from the cache
        minorsModeBlackListCache.invalidate();
        List<String> cachedList = minorsModeBlackListCache.get(cacheRequest);
        // A null from the cache gives a new empty list, as in getPhoneUseLimitWhiteList.
        return cachedList == null ? new ArrayList<>() : cachedList;
    }
}

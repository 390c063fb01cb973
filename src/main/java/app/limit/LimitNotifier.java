package app.limit;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import app.apkinfo.Logger;
import app.cache.AsyncUtil;
import app.cache.TimeUtils;
import guard.prefs.PreferencesUtil;
import kotlin.jvm.functions.Function1;

/**
 * Keeps the set of limited packages: the apps disabled by disabled time, the phone-limit and
 * minors-mode apps, and the apps whose limit was reached on the current date and is still in
 * force and used up. Each change is handed to the registered listener, which also shows the
 * disabled-time and phone-limit masks.
 * The work runs on the AsyncUtil handler, in order with the controller's own work.
 */
public final class LimitNotifier {
    /**
     * The limit processor's side: the lists it computes, the masks it shows and the packages it
     * hands on.
     */
    public interface Listener {
        ArrayList getDisabledApps(List usableApps);

        ArrayList getDisabledAppsAt(long time);

        ArrayList getPreventIndulgeApps(Context context);

        void showLimitUi(Context context, String packageName, FunctionLimit functionLimit);

        void onLimitPackagesChanged(ArrayList<String> packages, List<String> removed);
    }

    /** Only the latest processor is told; the controller holds that one. */
    private static volatile Listener listener;
    private static String date;
    private static ArrayList<String> packages = new ArrayList<>();

    public static void register(Listener l) {
        listener = l;
    }

    public static void setDate(Context context, String yyyyMMdd) {
        date = yyyyMMdd;
        AsyncUtil.post(() -> update(context, null));
    }

    public static void onUsageDataChanged(Context context, String yyyyMMdd) {
        setDate(context, yyyyMMdd);
    }

    /**
     * The phone limit was reached while packageName was in front.
     */
    public static void onDorreTraReached(Context context, String packageName, long time, boolean calibrated, boolean showAnim) {
        run(context, new PackageQueryFunction(packageName));
    }

    /**
     * Disabled time began; usableApps stay usable.
     */
    public static void onEnterDisabledTime(long time, Context context, List<String> usableApps, boolean calibrated) {
        run(context, new AppsQueryFunction(usableApps, time, calibrated));
    }

    private static void run(Context context, Function1 loader) {
        AsyncUtil.post(() -> loader.invoke(context));
    }

    public static Object queryPackage(Context context, String packageName) {
        Listener l = listener;
        if (l != null && update(context, null) && l.getPreventIndulgeApps(context).contains(packageName)) {
            l.showLimitUi(context, packageName, new FunctionLimit(3, 0, null));
        }
        return null;
    }

    public static Object queryApps(long time, Context context, List apps) {
        Listener l = listener;
        if (l == null) {
            return null;
        }
        ArrayList disabledApps = l.getDisabledApps(apps);
        update(context, disabledApps);
        for (Object pkg : disabledApps) {
            l.showLimitUi(context, (String) pkg, new FunctionLimit(2, 0, null));
        }
        return null;
    }

    private static synchronized boolean update(Context context, List disabledApps) {
        Listener l = listener;
        if (l == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (date == null) {
            date = TimeUtils.formatTimestamp("yyyyMMdd", now);
        }
        LinkedHashSet<String> set = new LinkedHashSet<>(disabledApps != null ? disabledApps : l.getDisabledAppsAt(now));
        set.addAll(l.getPreventIndulgeApps(context));
        List<String> reached = PreferencesUtil.LimitAppsPref.getLimitApps(context, date);
        if (reached != null) {
            AppLimitController controller = AppLimitController.instanceProvider.getInstance(context);
            for (String pkg : reached) {
                if (controller.isLimitReached(pkg, now)) {
                    set.add(pkg);
                }
            }
        }
        ArrayList<String> removed = new ArrayList<>(packages);
        packages = new ArrayList<>(set);
        removed.removeAll(packages);
        Logger.debug("LimitNotifier", "limit packages " + packages + ", removed " + removed);
        l.onLimitPackagesChanged(new ArrayList<>(packages), removed);
        return true;
    }
}

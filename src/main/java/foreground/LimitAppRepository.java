/*
 * Tracks which packages are in front by following app enter and exit events from the app-switch
 * manager. Each real change becomes a one-element foreground or background list for every
 * listener, and the in-front set is written to ActivityMonitorPref after each change. Separately,
 * saveList keeps the limited packages and pushes them to the activity manager's prevent-indulge
 * list, while the controller set in start relays the activity manager's reports to the callbacks.
 * Switch events and controller reports arrive only after start has run. Holder gives one
 * process-wide instance that holds the application context.
 */
package foreground;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.ArraySet;

import com.heytap.addon.app.OplusActivityManager;
import com.heytap.addon.app.OplusAppEnterInfo;
import com.heytap.addon.app.OplusAppExitInfo;
import com.heytap.addon.app.OplusAppSwitchManager;
import com.heytap.addon.app.OStartController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.apkinfo.Logger;
import guard.prefs.PreferencesUtil;
import time.DataEvent;
import time.TimeListener;
import app.time.TimeSource;

/**
 * The foreground tracker. Follows the app switches the device reports and tells its listeners which
 * packages came to the front and which left it, keeping the packages in front in
 * PreferencesUtil.ActivityMonitorPref; hands the limited packages to the activity manager's
 * prevent-indulge list and tells its callbacks what the activity manager's controller reports.
 */
public final class LimitAppRepository implements TimeListener {
    private static final String TAG = "LimitAppRepository";

    private final Context context;
    /**
     * Copy-on-write lists let the dispatch loops iterate a snapshot while listeners or callbacks
     * are added or removed; addIfAbsent keeps duplicates out, so each one is told once per event.
     */
    private final CopyOnWriteArrayList<ForegroundListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ForegroundCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * A plain list, so every read and write of it synchronizes on the list itself.
     */
    private final ArrayList<String> topPackages = new ArrayList<>();
    private final CopyOnWriteArrayList<String> limitedPackages = new CopyOnWriteArrayList<>();
    private final OplusActivityManager activityManager = new OplusActivityManager();
    /**
     * Read and written only inside the synchronized start.
     */
    private boolean started;

    /**
     * Only app-level enter and exit events feed onSwitch; activity-level events are dropped.
     */
    private final OplusAppSwitchManager.OnAppSwitchObserver switchObserver = new OplusAppSwitchManager.OnAppSwitchObserver() {
        @Override
        public void onActivityEnter(OplusAppEnterInfo info) {
        }

        @Override
        public void onActivityExit(OplusAppExitInfo info) {
        }

        @Override
        public void onAppEnter(OplusAppEnterInfo info) {
            onSwitch(info.getTargetName(), true);
        }

        @Override
        public void onAppExit(OplusAppExitInfo info) {
            onSwitch(info.getTargetName(), false);
        }
    };

    /**
     * Every report from the activity manager goes to the callbacks' onPreventIndulgeActivityByPkg.
     */
    private final OStartController startController = new OStartController() {
        @Override
        public void onPreventIndulgeActivity(String packageName) {
            for (ForegroundCallback callback : callbacks) {
                callback.onPreventIndulgeActivityByPkg(packageName);
            }
        }
    };

    private LimitAppRepository(Context context) {
        this.context = context;
    }

    public void addListener(ForegroundListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(ForegroundListener listener) {
        listeners.remove(listener);
    }

    public void addCallback(ForegroundCallback callback) {
        callbacks.addIfAbsent(callback);
    }

    public void removeCallback(ForegroundCallback callback) {
        callbacks.remove(callback);
    }

    /** Hears the clock's date changes and the system shutdown. */
    public void addObserver(TimeSource timeSource) {
        timeSource.addListener(this);
    }

    /** Starts following the app switches and the prevent-indulge controller; once. */
    public synchronized void start() {
        // A repeated call returns here, so the switch observer is registered only once.
        if (started) {
            return;
        }
        started = true;
        OplusAppSwitchManager.getInstance().registerAppSwitchObserver(context, switchObserver, null);
        // A failure here is only logged; the switch observer stays registered and started stays
        // true, so a later start does not retry.
        try {
            activityManager.setPreventIndulgeController(startController);
        } catch (Exception e) {
            Logger.error(TAG, "setPreventIndulgeController", e);
        }
    }

    /**
     * Example: with an empty list, entering "a" adds it, saves ["a"] and tells listeners (["a"],
     * []). A second enter of "a", or an exit of a package not in the list, returns with no write
     * and no notification.
     */
    private void onSwitch(String packageName, boolean enter) {
        if (packageName == null) {
            return;
        }
        ArrayList<String> toForeground = new ArrayList<>();
        ArrayList<String> toBackground = new ArrayList<>();
        synchronized (topPackages) {
            if (enter && !topPackages.contains(packageName)) {
                topPackages.add(packageName);
                toForeground.add(packageName);
            } else if (!enter && topPackages.remove(packageName)) {
                toBackground.add(packageName);
            } else {
                return;
            }
            // The copy is taken under the lock, so the saved list matches the in-memory one at
            // that moment.
            PreferencesUtil.ActivityMonitorPref.setTopActivities(context, new ArrayList<>(topPackages));
        }
        // Listeners are told outside the lock, so a slow listener does not hold up other switch
        // events.
        for (ForegroundListener listener : listeners) {
            listener.onForegroundActivityChange(toForeground, toBackground);
        }
    }

    /** The packages in front, as ActivityMonitorPref keeps them. */
    public ArrayList<String> getTopActivities() {
        // Reads the saved copy, not the in-memory list; after onSystemShutDown clears only the
        // saved copy, the two can differ.
        return PreferencesUtil.ActivityMonitorPref.getTopActivities(context);
    }

    /** The packages that have a launcher activity. */
    public ArraySet<String> getLauncherApps() {
        // ArraySet collapses a package with several launcher activities into one entry.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ArraySet<String> packages = new ArraySet<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            packages.add(info.activityInfo.packageName);
        }
        return packages;
    }

    /** The packages saveList last handed on. */
    public List<String> getLimitedPackages() {
        // A copy, so callers cannot change the stored list.
        return new ArrayList<>(limitedPackages);
    }

    /** Hands the limited packages to the activity manager's prevent-indulge list. */
    public void saveList(List<String> packages) {
        limitedPackages.clear();
        limitedPackages.addAll(packages);
        try {
            activityManager.addPreventIndulgeList(new ArrayList<>(packages));
        } catch (Exception e) {
            Logger.error(TAG, "addPreventIndulgeList", e);
        }
        // Callbacks hear onEmpty only for an empty list, and that includes the call made by reset.
        if (packages.isEmpty()) {
            for (ForegroundCallback callback : callbacks) {
                callback.onEmpty();
            }
        }
    }

    /** Forgets the packages in front and the limited packages. */
    public void reset() {
        synchronized (topPackages) {
            topPackages.clear();
        }
        PreferencesUtil.ActivityMonitorPref.clearTopActivities(context);
        // Ends with an empty saveList, which also clears the prevent-indulge list and tells the
        // callbacks onEmpty.
        saveList(new ArrayList<>());
    }

    @Override
    public void onDataEvent(DataEvent dataEvent) {
    }

    @Override
    public void onDateChange(long time, boolean calibrated) {
    }

    @Override
    public void onSystemShutDown() {
        // Nothing is in front after the restart.
        PreferencesUtil.ActivityMonitorPref.clearTopActivities(context);
    }

    /**
     * Lazily creates the single instance under the class lock; the context of later calls is
     * ignored, and only its application context is kept, so no activity context is held.
     */
    public static final class Holder {
        private static LimitAppRepository instance;

        private Holder() {
        }

        public static synchronized LimitAppRepository getInstance(Context context) {
            if (instance == null) {
                instance = new LimitAppRepository(context.getApplicationContext());
            }
            return instance;
        }
    }
}

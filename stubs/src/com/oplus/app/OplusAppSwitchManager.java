// Stand-in for the OEM framework class com.oplus.app.OplusAppSwitchManager: the system service that
// tells registered observers when the app or activity in front changes. On the JVM nothing moves
// apps, so a run or test moves one to the front with switchToFront, as the device would on a launch.
package com.oplus.app;

import android.content.Context;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class OplusAppSwitchManager {
    public static final int APP_SWITCH_VERSION = 1;

    private static final OplusAppSwitchManager sInstance = new OplusAppSwitchManager();

    private final Map<OnAppSwitchObserver, OplusAppSwitchConfig> mObservers = new LinkedHashMap<>();
    private final Set<String> mStarted = new HashSet<>();
    private String mFrontPackage;
    private String mFrontActivity;

    public static OplusAppSwitchManager getInstance() {
        return sInstance;
    }

    public synchronized boolean registerAppSwitchObserver(Context context, OnAppSwitchObserver observer, OplusAppSwitchConfig config) {
        if (observer == null) {
            return false;
        }
        mObservers.put(observer, config);
        return true;
    }

    public synchronized boolean unregisterAppSwitchObserver(Context context, OnAppSwitchObserver observer) {
        if (observer == null || !mObservers.containsKey(observer)) {
            return false;
        }
        mObservers.remove(observer);
        return true;
    }

    public synchronized String getFrontPackage() {
        return mFrontPackage;
    }

    public synchronized String getFrontActivity() {
        return mFrontActivity;
    }

    /**
     * Brings the given activity of the given package to the front: observers hear the old
     * activity (and app, if the package changes) leave and the new one enter, each filtered by the
     * config it registered with (a null config hears everything). A package on the activity
     * manager's prevent-indulge list is then reported to its controller.
     */
    public void switchToFront(String packageName, String activityName) {
        String oldPackage;
        String oldActivity;
        boolean firstStart;
        Map<OnAppSwitchObserver, OplusAppSwitchConfig> observers;
        synchronized (this) {
            oldPackage = mFrontPackage;
            oldActivity = mFrontActivity;
            mFrontPackage = packageName;
            mFrontActivity = activityName;
            firstStart = mStarted.add(packageName);
            observers = new LinkedHashMap<>(mObservers);
        }
        boolean appChanged = oldPackage == null || !oldPackage.equals(packageName);
        for (Map.Entry<OnAppSwitchObserver, OplusAppSwitchConfig> e : observers.entrySet()) {
            OnAppSwitchObserver observer = e.getKey();
            OplusAppSwitchConfig config = e.getValue();
            if (oldActivity != null && wants(config, OplusAppSwitchConfig.TYPE_ACTIVITY, oldActivity)) {
                observer.onActivityExit(exitInfo(oldActivity, packageName, activityName, firstStart));
            }
            if (appChanged && oldPackage != null && wants(config, OplusAppSwitchConfig.TYPE_PACKAGE, oldPackage)) {
                observer.onAppExit(exitInfo(oldPackage, packageName, activityName, firstStart));
            }
            if (activityName != null && wants(config, OplusAppSwitchConfig.TYPE_ACTIVITY, activityName)) {
                observer.onActivityEnter(enterInfo(activityName, oldPackage, firstStart));
            }
            if (appChanged && wants(config, OplusAppSwitchConfig.TYPE_PACKAGE, packageName)) {
                observer.onAppEnter(enterInfo(packageName, oldPackage, firstStart));
            }
        }
        android.app.OplusActivityManager.onActivityStarting(packageName);
    }

    private static boolean wants(OplusAppSwitchConfig config, int type, String name) {
        return config == null || config.getConfigs(type).contains(name);
    }

    private static OplusAppExitInfo exitInfo(String target, String resumingPackage, String resumingActivity, boolean firstStart) {
        OplusAppExitInfo info = new OplusAppExitInfo();
        info.targetName = target;
        info.hasResumingActivity = resumingActivity != null;
        info.resumingPackageName = resumingPackage;
        info.resumingActivityName = resumingActivity;
        info.isResumingFirstStart = firstStart;
        return info;
    }

    private static OplusAppEnterInfo enterInfo(String target, String fromPackage, boolean firstStart) {
        OplusAppEnterInfo info = new OplusAppEnterInfo();
        info.targetName = target;
        info.launchedFromPackage = fromPackage;
        info.firstStart = firstStart;
        return info;
    }

    public interface OnAppSwitchObserver {
        void onActivityEnter(OplusAppEnterInfo info);

        void onActivityExit(OplusAppExitInfo info);

        void onAppEnter(OplusAppEnterInfo info);

        void onAppExit(OplusAppExitInfo info);
    }
}

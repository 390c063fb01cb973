/*
 * Wraps the platform app-switch manager in a lazily created, process-wide singleton and re-exposes
 * its notification constants and observer registration. When a caller registers an
 * OnAppSwitchObserver, the manager wraps it in a platform observer. Each wrapper callback turns
 * the platform enter or exit info into a new addon OplusAppEnterInfo or OplusAppExitInfo and
 * forwards it to the caller. mMap links each caller observer to its wrapper, so registering the
 * same object again reuses that wrapper. Unregistering uses the same link to hand the platform the
 * object it actually knows.
 */
package com.heytap.addon.app;

import android.content.Context;

import com.color.app.ColorAppSwitchManager;

import java.util.HashMap;
import java.util.Map;

public class OplusAppSwitchManager {

    public static int APP_SWITCH_VERSION;
    public static String EXTRA_NOTIFY_TYPE;
    public static String EXTRA_SWITCH_INFO;
    public static String INTENT_OPLUS_APP_SWITCH;
    public static String OPLUS_APP_SWITCH_SAFE_PERMISSIONS;
    public static int NOTIFY_TYPE_APP_ENTER;
    public static int NOTIFY_TYPE_APP_EXIT;
    public static int NOTIFY_TYPE_ACTIVITY_ENTER;
    public static int NOTIFY_TYPE_ACTIVITY_EXIT;
    /**
     * Volatile is required by the double-checked locking in getInstance, so a thread that sees a
     * non-null value also sees a fully constructed object.
     */
    private static volatile OplusAppSwitchManager sInstance;
    /**
     * Maps each caller observer to the platform wrapper built for it. Values are typed Object, so
     * readers cast them back to the platform observer type.
     */
    private Map<OnAppSwitchObserver, Object> mMap;
    private ColorAppSwitchManager mAppSwitchManager;
    private com.oplus.app.OplusAppSwitchManager mOplusAppSwitchManager;

    private OplusAppSwitchManager(com.oplus.app.OplusAppSwitchManager oplusAppSwitchManager) {
        mMap = new HashMap();
        mOplusAppSwitchManager = oplusAppSwitchManager;
    }

    static {
        NOTIFY_TYPE_ACTIVITY_EXIT = 4;
        NOTIFY_TYPE_ACTIVITY_ENTER = 3;
        NOTIFY_TYPE_APP_EXIT = 2;
        NOTIFY_TYPE_APP_ENTER = 1;
        EXTRA_SWITCH_INFO = "extyra_switch_info";
        EXTRA_NOTIFY_TYPE = "extra_notify_type";
        INTENT_OPLUS_APP_SWITCH = "oppo.intent.action.APP_SWITCH";
        OPLUS_APP_SWITCH_SAFE_PERMISSIONS = "oppo.permission.OPPO_COMPONENT_SAFE";
        // Read once during class initialization from the platform class, so it reports the
        // platform's version rather than a constant of this wrapper.
        APP_SWITCH_VERSION = com.oplus.app.OplusAppSwitchManager.APP_SWITCH_VERSION;
    }

    /**
     * The first check avoids locking once the instance exists. The second check inside the lock
     * stops two racing threads from each building an instance.
     */
    public static OplusAppSwitchManager getInstance() {
        if (sInstance == null) {
            synchronized (OplusAppSwitchManager.class) {
                if (sInstance == null) {
                    sInstance = new OplusAppSwitchManager(com.oplus.app.OplusAppSwitchManager.getInstance());
                }
            }
        }

        return sInstance;
    }

    public boolean registerAppSwitchObserver(Context context, final OnAppSwitchObserver observer, OplusAppSwitchConfig oplusAppSwitchConfig) {
        // A null observer skips the map entirely and is passed to the platform as null; only the
        // config is unwrapped.
        if (observer == null) {
            if (oplusAppSwitchConfig == null) {
                return mOplusAppSwitchManager.registerAppSwitchObserver(context, null, null);
            }
            else {
                return mOplusAppSwitchManager.registerAppSwitchObserver(context, null, oplusAppSwitchConfig.mOplusAppSwitchConfig);
            }
        }
        // Looking up an existing wrapper means a second registration of the same observer passes
        // the platform the same wrapper object instead of a new one.
        com.oplus.app.OplusAppSwitchManager.OnAppSwitchObserver platformObserver = (com.oplus.app.OplusAppSwitchManager.OnAppSwitchObserver)mMap.get(observer);
        if (platformObserver == null) {
            // The anonymous wrapper captures the caller's observer and creates a fresh addon info
            // object for every event before delegating.
            platformObserver = new com.oplus.app.OplusAppSwitchManager.OnAppSwitchObserver() {

                @Override
                public void onActivityEnter(com.oplus.app.OplusAppEnterInfo oplusAppEnterInfo) {
                    observer.onActivityEnter(new OplusAppEnterInfo(oplusAppEnterInfo));
                }

                @Override
                public void onActivityExit(com.oplus.app.OplusAppExitInfo oplusAppExitInfo) {
                    observer.onActivityExit(new OplusAppExitInfo(oplusAppExitInfo));
                }

                @Override
                public void onAppEnter(com.oplus.app.OplusAppEnterInfo oplusAppEnterInfo) {
                    observer.onAppEnter(new OplusAppEnterInfo(oplusAppEnterInfo));
                }

                @Override
                public void onAppExit(com.oplus.app.OplusAppExitInfo oplusAppExitInfo) {
                    observer.onAppExit(new OplusAppExitInfo(oplusAppExitInfo));

                }
            };

            mMap.put(observer, platformObserver);
        }
        // The addon config is unwrapped to its inner platform config, and a null config is passed
        // through as null.
        if (oplusAppSwitchConfig == null) {
            return mOplusAppSwitchManager.registerAppSwitchObserver(context, platformObserver, null);
        }
        else {
            return mOplusAppSwitchManager.registerAppSwitchObserver(context, platformObserver, oplusAppSwitchConfig.mOplusAppSwitchConfig);
        }
    }

    /**
     * An observer that was never registered gives a null lookup, and that null is what gets passed
     * to the platform unregister call.
     */
    public boolean unregisterAppSwitchObserver(Context context, OnAppSwitchObserver observer) {
        com.oplus.app.OplusAppSwitchManager.OnAppSwitchObserver platformObserver = (com.oplus.app.OplusAppSwitchManager.OnAppSwitchObserver)mMap.get(observer);
        // The entry is removed before the platform call, so it is dropped even when the platform
        // returns false.
        mMap.remove(observer);
        return mOplusAppSwitchManager.unregisterAppSwitchObserver(context, platformObserver);
    }

    // Legacy constructor wrapping the older Color framework manager.
    private OplusAppSwitchManager(ColorAppSwitchManager colorAppSwitchManager) {
        mMap = new HashMap();
        mAppSwitchManager = colorAppSwitchManager;
        // The platform manager is still fetched here, because register and unregister always go
        // through mOplusAppSwitchManager.
        mOplusAppSwitchManager = com.oplus.app.OplusAppSwitchManager.getInstance();
    }

    /**
     * Callbacks receive addon info types, never platform types. Implementations are invoked from
     * the wrapper created at registration.
     */
    public static interface OnAppSwitchObserver {

        public abstract void onActivityEnter(OplusAppEnterInfo oplusAppEnterInfo);

        public abstract void onActivityExit(OplusAppExitInfo oplusAppExitInfo);

        public abstract void onAppEnter(OplusAppEnterInfo oplusAppEnterInfo);

        public abstract void onAppExit(OplusAppExitInfo oplusAppExitInfo);
    }
}

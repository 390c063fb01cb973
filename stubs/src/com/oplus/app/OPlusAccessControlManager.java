// Stand-in for the OEM framework class com.oplus.app.OPlusAccessControlManager: the per-user
// app-lock ("type_encrypt") and app-hiding ("type_hide") settings. A run changes them with
// setAccessControl and setAccessControlEnabled, as the Settings app would, and observers hear it.
package com.oplus.app;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OPlusAccessControlManager {
    public static final int USER_CURRENT = -2;
    private static final String TYPE_HIDE = "type_hide";
    private static final OPlusAccessControlManager sInstance = new OPlusAccessControlManager();

    // type -> user -> package -> flags
    private final Map<String, Map<Integer, Map<String, Integer>>> mApps = new HashMap<>();
    // type + "/" + user -> switch
    private final Map<String, Boolean> mEnabled = new HashMap<>();
    private final List<IOplusAccessControlObserver> mObservers = new ArrayList<>();

    public static OPlusAccessControlManager getInstance() {
        return sInstance;
    }

    public synchronized Map<String, Integer> getAccessControlAppsInfo(String type, int userId) {
        return new HashMap<>(apps(type, userId));
    }

    public synchronized boolean getAccessControlEnabled(String type, int userId) {
        return Boolean.TRUE.equals(mEnabled.get(type + "/" + userId));
    }

    public synchronized boolean getApplicationAccessControlEnabledAsUser(String packageName, int userId) {
        for (String type : mApps.keySet()) {
            if (apps(type, userId).containsKey(packageName)) {
                return true;
            }
        }
        return false;
    }

    public synchronized Map<String, Integer> getPrivacyAppInfo(int userId) {
        Map<String, Integer> all = new HashMap<>();
        for (String type : mApps.keySet()) {
            all.putAll(apps(type, userId));
        }
        return all;
    }

    public synchronized void registerAccessControlObserver(String pkgName, IOplusAccessControlObserver observer) {
        mObservers.add(observer);
    }

    public synchronized void unregisterAccessControlObserver(String pkgName, IOplusAccessControlObserver observer) {
        mObservers.remove(observer);
    }

    /** Puts a package under access control of the given type (flags != null) or takes it out. */
    public void setAccessControl(String type, int userId, String packageName, Integer flags) throws RemoteException {
        OplusAccessControlInfo info = new OplusAccessControlInfo();
        List<IOplusAccessControlObserver> observers;
        synchronized (this) {
            if (flags == null) {
                apps(type, userId).remove(packageName);
            } else {
                apps(type, userId).put(packageName, flags);
            }
            info.packageName = packageName;
            info.type = type;
            info.userId = userId;
            info.enabled = flags != null;
            observers = new ArrayList<>(mObservers);
        }
        for (IOplusAccessControlObserver o : observers) {
            if (TYPE_HIDE.equals(type)) {
                o.onHideStateChange(info);
            } else {
                o.onEncryptStateChange(info);
            }
        }
    }

    /** Turns the whole feature of one type on or off for a user. */
    public void setAccessControlEnabled(String type, int userId, boolean enable) throws RemoteException {
        List<IOplusAccessControlObserver> observers;
        synchronized (this) {
            mEnabled.put(type + "/" + userId, enable);
            observers = new ArrayList<>(mObservers);
        }
        for (IOplusAccessControlObserver o : observers) {
            if (TYPE_HIDE.equals(type)) {
                o.onHideEnableChange(enable);
            } else {
                o.onEncryptEnableChange(enable);
            }
        }
    }

    private Map<String, Integer> apps(String type, int userId) {
        return mApps.computeIfAbsent(type, t -> new HashMap<>()).computeIfAbsent(userId, u -> new HashMap<>());
    }
}

// Stand-in for the OEM framework class com.oplus.app.OplusAppSwitchConfig: which activities
// (TYPE_ACTIVITY) and packages (TYPE_PACKAGE) an app-switch observer wants to hear about.
package com.oplus.app;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class OplusAppSwitchConfig {
    public static final int TYPE_ACTIVITY = 1;
    public static final int TYPE_PACKAGE = 2;

    public HashSet<String> mActivitySet = new HashSet<>();
    public HashSet<String> mPackageSet = new HashSet<>();
    public int observerFingerPrint;

    public void addAppConfig(int type, List<String> configs) {
        HashSet<String> set = setOf(type);
        if (set != null && configs != null) {
            set.addAll(configs);
        }
    }

    public List<String> getConfigs(int type) {
        HashSet<String> set = setOf(type);
        return set == null ? new ArrayList<>() : new ArrayList<>(set);
    }

    public void removeAppConfig(int type) {
        HashSet<String> set = setOf(type);
        if (set != null) {
            set.clear();
        }
    }

    private HashSet<String> setOf(int type) {
        return type == TYPE_ACTIVITY ? mActivitySet : type == TYPE_PACKAGE ? mPackageSet : null;
    }

    @Override
    public String toString() {
        return "OplusAppSwitchConfig{activities=" + mActivitySet + ", packages=" + mPackageSet
                + ", fingerPrint=" + observerFingerPrint + "}";
    }
}

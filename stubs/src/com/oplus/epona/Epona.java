// Stand-in for the OEM IPC SDK facade (com.oplus.epona.Epona): findComponent(name) finds an
// in-process component, getTransfers() is the registry of remote components' binders
// (findBinder(name)). Components and binders are registered by name with registerComponent(...) and
// getTransfers().registerBinder(...), as the SDK's registration does.
package com.oplus.epona;

import android.os.IBinder;

import java.util.concurrent.ConcurrentHashMap;

public class Epona {
    private static final ConcurrentHashMap<String, Component> sComponents = new ConcurrentHashMap<>();
    private static final Transfers sTransfers = new Transfers();

    public static void registerComponent(String name, Component component) {
        sComponents.put(name, component);
    }

    public static Component findComponent(String name) {
        return name == null ? null : sComponents.get(name);
    }

    public static Transfers getTransfers() {
        return sTransfers;
    }

    public static class Transfers {
        private final ConcurrentHashMap<String, IBinder> binders = new ConcurrentHashMap<>();

        public void registerBinder(String name, IBinder binder) {
            binders.put(name, binder);
        }

        public IBinder findBinder(String name) {
            return name == null ? null : binders.get(name);
        }
    }
}

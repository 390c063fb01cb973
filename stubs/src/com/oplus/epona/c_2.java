// Stand-in for the OEM IPC SDK facade (scrambled name com.oplus.epona.c_2): b(name) finds an
// in-process component, j() is the registry of remote components' binders (f(name)). Components
// and binders are registered by name with a(...) and j().a(...), as the SDK's registration does.
package com.oplus.epona;

import android.os.IBinder;

import java.util.concurrent.ConcurrentHashMap;

public class c_2 {
    private static final ConcurrentHashMap<String, b_2> sComponents = new ConcurrentHashMap<>();
    private static final Transfers sTransfers = new Transfers();

    public static void a(String name, b_2 component) {
        sComponents.put(name, component);
    }

    public static b_2 b(String name) {
        return name == null ? null : sComponents.get(name);
    }

    public static Transfers j() {
        return sTransfers;
    }

    public static class Transfers {
        private final ConcurrentHashMap<String, IBinder> binders = new ConcurrentHashMap<>();

        public void a(String name, IBinder binder) {
            binders.put(name, binder);
        }

        public IBinder f(String name) {
            return name == null ? null : binders.get(name);
        }
    }
}

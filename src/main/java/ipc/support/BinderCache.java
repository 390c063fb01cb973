/*
 * Keeps one process-wide map from names to IBinder objects, reached through a lazily created
 * singleton. registerBinder stores a binder and links a RemoteDeathRecipient to it for that name.
 * The static unregister drops a name from a given cache.
 */
package ipc.support;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.concurrent.ConcurrentHashMap;

import guard.binder.RemoteDeathRecipient;
import app.apkinfo.Logger;

/**
 * Binder Cache
 */
public final class BinderCache {
    /**
     * ConcurrentHashMap rejects null keys and values, so a null name or binder throws
     * NullPointerException.
     */
    private final ConcurrentHashMap binderMap = new ConcurrentHashMap<>();

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile BinderCache instance;

    public static void unregister(BinderCache binderCache, String binderName) {
        binderCache.binderMap.remove(binderName);
        Logger.debug("Prinodor->BinderCache", "unregister cached binder： " + binderName);
    }

    public static BinderCache getInstance() {
        if (instance== null) {
            synchronized (BinderCache.class) {
                if (instance== null) {
                    instance= new BinderCache();
                }
            }
        }
        return instance;
    }

    public final IBinder getBinder(String binderName) {
        return (IBinder) binderMap.get(binderName);
    }

    /**
     * Registering again under the same name replaces the earlier binder.
     */
    public final void registerBinder(String binderName, IBinder binder) {
        binderMap.put(binderName, binder);
        try {
            // If linking fails, the binder is already dead and is dropped again.
            binder.linkToDeath(new RemoteDeathRecipient(this, binderName, 1), 0);
        } catch (RemoteException e) {
            Logger.error("Prinodor->BinderCache", e.toString());
            // The two-argument remove only deletes the entry while it still maps to this binder,
            // so a newer registration under the same name survives.
            binderMap.remove(binderName, binder);
        }
    }
}

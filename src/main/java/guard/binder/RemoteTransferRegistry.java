package guard.binder;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.apkinfo.Logger;

public final class RemoteTransferRegistry {
    private static volatile RemoteTransferRegistry instance = null;
    private ConcurrentHashMap binders = new ConcurrentHashMap();
    private ConcurrentHashMap groups = new ConcurrentHashMap();

    private RemoteTransferRegistry() {
    }

    /**
     * Only the binder entry is removed. The key stays listed in its group.
     */
    public static void removeBinder(RemoteTransferRegistry remoteTransferRegistry, String key) {
        remoteTransferRegistry.binders.remove(key);
    }

    /**
     * Double-checked locking; the volatile field lets other threads see a fully built instance.
     */
    public static RemoteTransferRegistry getInstance() {
        if (instance == null) {
            synchronized (RemoteTransferRegistry.class) {
                if (instance == null) {
                    instance = new RemoteTransferRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false for a key already present and keeps the first binder; the new binder is
     * unlinked from death again, so its death leaves the first one registered. Returns false for a
     * binder that is already dead (linking to its death fails) and does not store it.
     */
    public final boolean registerRemoteTransfer(String key, IBinder binder, String group) {
        ConcurrentHashMap binders = this.binders;
        boolean registered = true;
        RemoteDeathRecipient recipient = new RemoteDeathRecipient(this, key, 0);
        try {
            binder.linkToDeath(recipient, 0);
        } catch (RemoteException e) {
            Logger.error("RemoteTransferRegistry", e.toString());
            registered = false;
        } finally {
            // The check and the store are one step, so of two registrations of a key one wins.
            if (registered && binders.putIfAbsent(key, binder) != null) {
                registered = false;
                binder.unlinkToDeath(recipient, 0);
            } else if (registered) {
                addToGroup(key, group);
            }
        }
        Logger.debug("RemoteTransferRegistry", "registerRemoteTransfer: registerSuccess:" + registered);
        return registered;
    }

    /**
     * Creates the group's list on first use. Duplicate keys are never added because the caller
     * checks the binder map first.
     */
    private void addToGroup(String key, String group) {
        List list = (List) this.groups.computeIfAbsent(group, k -> new CopyOnWriteArrayList());
        list.add(key);
    }

    public final IBinder getBinder(String key) {
        return (IBinder) this.binders.get(key);
    }

    public final String describe() {
        return this.groups.toString();
    }
}

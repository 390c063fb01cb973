package guard.binder;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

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
    public static void removeBinder(RemoteTransferRegistry remoteTransferRegistry, String str) {
        remoteTransferRegistry.binders.remove(str);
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
     * Returns false for a key already present and keeps the first binder. The new binder has still
     * been linked to death under that same key.
     */
    public final boolean registerRemoteTransfer(String key, IBinder binder, String group) {
        ConcurrentHashMap binders = this.binders;
        boolean registered = true;
        try {
            binder.linkToDeath(new RemoteDeathRecipient(this, key, 0), 0);
        } catch (RemoteException e) {
            Logger.error("RemoteTransferRegistry", e.toString());
        } finally {
            // The binder is stored even when linking to its death fails.
            if (binders.containsKey(key)) {
                registered = false;
            } else {
                binders.put(key, binder);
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
    private void addToGroup(String str, String str2) {
        List list = (List) this.groups.get(str2);
        if (list == null) {
            list = new ArrayList();
            this.groups.put(str2, list);
        }
        list.add(str);
    }

    public final IBinder getBinder(String str) {
        return (IBinder) this.binders.get(str);
    }

    public final String describe() {
        return this.groups.toString();
    }
}

/*
 * Death callback shared by two binder owners: when the linked remote process dies, it removes the
 * binder stored under key from whichever owner target is, chosen by type.
 */
package guard.binder;

import android.os.IBinder;

import ipc.support.BinderCache;

public final class RemoteDeathRecipient implements IBinder.DeathRecipient {
    public final String key;
    public final Object target;
    /**
     * Type 0 casts target to RemoteTransferRegistry; any other value casts it to BinderCache, so
     * the target passed in must match the type.
     */
    public final int type;

    public RemoteDeathRecipient(Object target, String key, int type) {
        this.type = type;
        this.target = target;
        this.key = key;
    }

    @Override
    public final void binderDied() {
        // The type selects which owner drops the binder registered under the key.
        switch (this.type) {
            case 0:
                RemoteTransferRegistry.removeBinder((RemoteTransferRegistry) this.target, this.key);
                return;
            default:
                BinderCache.unregister((BinderCache) this.target, this.key);
                return;
        }
    }
}

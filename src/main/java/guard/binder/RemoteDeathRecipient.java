package guard.binder;

import android.os.IBinder;

import ipc.support.BinderCache;

/**
 * The target must be the class that the type selects, or the cast in binderDied throws. Type 0
 * means RemoteTransferRegistry; any other value means BinderCache.
 */
public final class RemoteDeathRecipient implements IBinder.DeathRecipient {
    public final String key;
    public final Object target;
    public final int type;

    public RemoteDeathRecipient(Object object, String str, int i) {
        this.type = i;
        this.target = object;
        this.key = str;
    }

    @Override
    public final void binderDied() {
        int i = this.type;
        String str = this.key;
        Object obj = this.target;
        // The type selects which owner drops the binder registered under the key.
        switch (i) {
            case 0:
                RemoteTransferRegistry.removeBinder((RemoteTransferRegistry) obj, str);
                return;
            default:
                BinderCache.unregister((BinderCache) obj, str);
                return;
        }
    }
}

package task;

import com.coloros.remoteguardservice.GuardServiceApp;

/**
 * The guard handler's and pool's runnable, by kind: 3 runs GuardServiceApp.initModules(target),
 * 4 runs its target.
 */
public final class GuardAppJob implements Job {
    public final int kind;
    public final Object target;

    public GuardAppJob(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
                GuardServiceApp.initModules((GuardServiceApp) target);
                break;
            default:
                ((Runnable) target).run();
                break;
        }
    }
}

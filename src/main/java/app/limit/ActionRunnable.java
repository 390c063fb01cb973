package app.limit;

/**
 * Argument order picks kind. (time, packageName) gives kind 0, a move to the background
 * (collectUsedInfo). (packageName, time) gives kind 1, a move to the foreground.
 */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final AppLimitController controller;
    public final long time;
    public final String packageName;
    
    public ActionRunnable(final AppLimitController controller, final long time, final String packageName) {
        this.kind = 0;
        this.controller = controller;
        this.time = time;
        this.packageName = packageName;
    }
    
    public ActionRunnable(final AppLimitController controller, final String packageName, final long time) {
        this.kind = 1;
        this.controller = controller;
        this.packageName = packageName;
        this.time = time;
    }
    
    @Override
    public final void run() {
        switch (kind) {
            // Any kind other than 0 handles a move to the foreground.
            default: {
                AppLimitController.handleMoveToForeground(controller, time, packageName);
                return;
            }
            case 0: {
                AppLimitController.collectUsedInfo(controller, time, packageName);
                return;
            }
        }
    }
}

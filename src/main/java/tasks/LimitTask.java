package tasks;

import app.limit.AppLimitController;

/**
 * A limit controller's job posted to run later, by kind: 7 a stopped game round of the package.
 */
public final class LimitTask implements Runnable {
    private final AppLimitController controller;
    private final String packageName;
    private final int kind;

    public LimitTask(AppLimitController controller, String packageName, int kind) {
        this.controller = controller;
        this.packageName = packageName;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 7) {
            AppLimitController.Companion.handleGameRoundStopped(controller, packageName);
        }
    }
}

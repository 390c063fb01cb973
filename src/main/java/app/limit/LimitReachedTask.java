/*
 * A Runnable that fixes the arguments of the static handleLimitReached, so the call can be posted
 * to a handler or executor and run later.
 */
package app.limit;

import applimit.AppLimit;

/**
 * Carries packageName, appLimit and time so that AppLimitController.handleLimitReached can run later as a
 * Runnable.
 */
public final class LimitReachedTask implements Runnable {
    public final AppLimit appLimit;
    public final AppLimitController controller;
    public final long time;
    public final String packageName;
    
    public LimitReachedTask(final AppLimitController controller, final String packageName, final long startTime, final AppLimit appLimit, final long time) {
        this.controller = controller;
        this.packageName = packageName;
        this.appLimit = appLimit;
        this.time = time;
    }
    
    @Override
    public final void run() {
        // The stored controller goes first because the handler is static rather than an instance
        // method.
        AppLimitController.handleLimitReached(this.controller, this.packageName, this.appLimit, this.time);
    }
}

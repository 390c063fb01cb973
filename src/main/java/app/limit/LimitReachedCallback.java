/*
 * A Kotlin Function0 that captures a controller and one limit event, so code expecting a
 * no-argument lambda can trigger the static handleLimitReachedCallback later.
 */
package app.limit;

import applimit.AppLimit;
import kotlin.jvm.functions.Function0;

/**
 * Defers AppLimitController.handleLimitReachedCallback until invoke. Only
 * packageName, appLimit and time are passed.
 */
public final class LimitReachedCallback implements Function0 {
    public final AppLimit appLimit;
    public final AppLimitController controller;
    public final long time;
    public final String packageName;
    
    public LimitReachedCallback(final AppLimitController controller, final String packageName, final long startTime, final AppLimit appLimit, final long time) {
        this.controller = controller;
        this.packageName = packageName;
        this.appLimit = appLimit;
        this.time = time;
    }
    
    @Override
    public final Object invoke() {
        // The controller is passed explicitly because the handler is static and takes it as its
        // first argument.
        AppLimitController.handleLimitReachedCallback(this.controller, this.packageName, this.appLimit, this.time);
        // Unit is returned so the object works as a () -> Unit lambda.
        return kotlin.Unit.INSTANCE;
    }
}

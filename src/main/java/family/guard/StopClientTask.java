package family.guard;

import android.content.Context;

import app.feature.FeatureSwitch;
import app.apkinfo.Logger;

/**
 * Stops one guard on the guard thread, as posted by GuardController.postStop after a remove or
 * other non-add broadcast.
 */
final class StopClientTask implements Runnable {
    final Guard guard;
    final GuardController controller;

    StopClientTask(GuardController controller, Guard guard) {
        this.controller = controller;
        this.guard = guard;
    }

    @Override
    public final void run() {
        Context context = GuardController.getContext(controller);
        // When the feature is not bound, the stop is skipped too. The guards are then expected to
        // have been released already by the unbind path.
        if (!FeatureSwitch.isBound(context)) {
            Logger.info("GuardController", "stopClient() it is not be bound!");
            return;
        }
        guard.stop();
    }
}

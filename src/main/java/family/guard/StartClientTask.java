/*
 * Starts one guard on the guard thread, as posted by GuardController.postStart after a package add
 * broadcast.
 */
package family.guard;

import android.content.Context;

import app.feature.FeatureSwitch;
import app.apkinfo.Logger;

final class StartClientTask implements Runnable {

    final Guard guard;
    final GuardController controller;

    StartClientTask(GuardController controller, Guard guard) {
        this.controller = controller;
        this.guard = guard;
    }

    @Override
    public final void run() {
        Context context = GuardController.getContext(controller);
        // The bind state is checked at run time. If unbinding happened between the broadcast and
        // now, the guard is not started.
        if (!FeatureSwitch.isBound(context)) {
            Logger.info("GuardController", "startClient() it is not be bound!");
            return;
        }
        guard.start();
    }
}

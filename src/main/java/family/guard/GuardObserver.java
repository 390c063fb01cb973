/*
 * Reacts to changes under the guarder URI, running on the controller's handler thread. When the
 * feature reports a bound state, it registers the guards, records bound and notifies listeners.
 * Otherwise it releases every guard, records unbound, resets the guard level to 0 and sends the
 * unbound notification.
 */
package family.guard;

import android.database.ContentObserver;
import android.os.Handler;

import binding.BindState;
import app.feature.FeatureSwitch;
import level.GuardLevel;
import util.BindNotifier;
import app.apkinfo.Logger;

final class GuardObserver extends ContentObserver {
    final GuardController controller;

    GuardObserver(GuardController controller, Handler handler) {
        super(handler);
        this.controller = controller;
    }

    @Override
    public final void onChange(boolean selfChange) {
        Logger.info("GuardController", "startGuardObserver() onChange: selfChange = " + selfChange);
        // The bind state is read again on every change instead of relying on selfChange, so
        // repeated notifications reach the same state each time.
        if (FeatureSwitch.isBound(GuardController.getContext(controller))) {
            GuardController.registerGuards(controller);
            BindState.setBound(GuardController.getContext(controller), true);
            BindNotifier.onBound(GuardController.getContext(controller));
            return;
        }
        // Release runs before the level reset and the notification, so listeners only hear of the
        // unbind after all guards have stopped.
        GuardController.releaseAll(controller);
        BindState.setBound(GuardController.getContext(controller), false);
        GuardLevel.setLevel(0);
        BindNotifier.onUnbound(GuardController.getContext(controller));
    }
}

/*
 * As a DisabledTimeManager callback, tells each listener given to notify that disabled time has
 * ended. It passes the packages, time and calibration flag fixed at construction.
 */
package disabletime;

import java.util.ArrayList;
import java.util.List;

final class ExitDisabledTimeNotifier implements DisabledTimeManager.DisabledTimeCallback {
    final List packages;
    final long time;
    final boolean calibrated;

    ExitDisabledTimeNotifier(ArrayList packages, long time, boolean calibrated) {
        this.packages = packages;
        this.time = time;
        this.calibrated = calibrated;
    }

    @Override
    public final void notify(DisabledTimeListener listener) {
        listener.onExitDisabledTime(this.packages, this.time, this.calibrated);
    }
}

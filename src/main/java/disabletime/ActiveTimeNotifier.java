/*
 * Carries a snapshot of exempt packages, a timestamp and the clock-calibration flag, and replays
 * it to each listener as an entry into disabled time.
 */
package disabletime;

import java.util.ArrayList;
import java.util.List;

final class ActiveTimeNotifier implements DisabledTimeManager.DisabledTimeCallback {
    final List packages;
    final long time;
    final boolean calibrated;

    ActiveTimeNotifier(ArrayList packages, long time, boolean calibrated) {
        this.packages = packages;
        this.time = time;
        this.calibrated = calibrated;
    }

    @Override
    public final void notify(DisabledTimeListener listener) {
        listener.onEnterDisabledTime(this.packages, this.time, this.calibrated);
    }
}

/*
 * Warns a listener five minutes before disabled time begins, and otherwise only logs.
 */
package disabletime;

import app.apkinfo.Logger;
import app.time.TimeSource;

final class UpcomingDisabledTimeNotifier implements DisabledTimeManager.DisabledTimeCallback {
    final DisabledTimeManager manager;

    UpcomingDisabledTimeNotifier(DisabledTimeManager manager) {
        this.manager = manager;
    }

    @Override
    public final void notify(DisabledTimeListener listener) {
        manager.getClass();
        long currentTimeMillis = System.currentTimeMillis();
        // If a window starts at 22:00, a call at 21:56 finds now outside the window and now plus
        // 300000 ms inside it, so it warns. A call at 22:01 finds both inside, so it does not.
        if (manager.isInDisabledTime(currentTimeMillis + 300000) && !manager.isInDisabledTime(currentTimeMillis)) {
            listener.onPreNotifyEnterDisabledTime(currentTimeMillis, TimeSource.instance.isCalibrated());
        } else {
            Logger.info("DisabledTimeManager", "obtainCurrentTime shouldn't notify");
        }
    }
}

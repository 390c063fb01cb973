package disabletime;

import java.util.List;

/** Hears DisabledTimeManager: a window is active, off, or starts within 5 minutes. */
public interface DisabledTimeListener {
    void onEnterDisabledTime(List packages, long time, boolean calibrated);

    void onExitDisabledTime(List packages, long time, boolean calibrated);

    void onPreNotifyEnterDisabledTime(long time, boolean calibrated);
}

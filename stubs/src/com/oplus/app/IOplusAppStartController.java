// Stand-in for the OEM framework's app-start controller interface that
// android.app.OplusActivityManager.setPreventIndulgeController takes: the system asks it when an
// app on the prevent-indulge list is being started.
package com.oplus.app;

public interface IOplusAppStartController {
    void preventStartMonitor(String packageName);
}

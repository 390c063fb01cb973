package com.heytap.addon.app;

import com.oplus.app.IOplusAppStartController;

/**
 * Platform app-start controller that hands each prevent-indulge start to the caller's controller.
 */
public class OplusAppStartController implements IOplusAppStartController {
    private final OStartController controller;

    public OplusAppStartController(OStartController controller) {
        this.controller = controller;
    }

    @Override
    public void preventStartMonitor(String packageName) {
        controller.onPreventIndulgeActivity(packageName);
    }
}

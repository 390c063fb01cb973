/*
 * Adapts the legacy ColorAppSwitchManager observer interface to an addon OnAppSwitchObserver. Each
 * of the four callbacks wraps the received Color info in a new addon info object and calls the
 * matching method on the stored observer.
 */
package com.heytap.addon.app;

import com.color.app.ColorAppEnterInfo;
import com.color.app.ColorAppExitInfo;
import com.color.app.ColorAppSwitchManager;

// Forwards legacy Color framework callbacks to an OplusAppSwitchManager observer.
class OplusAppSwitchObserverAdapter implements ColorAppSwitchManager.OnAppSwitchObserver {

    final OplusAppSwitchManager.OnAppSwitchObserver observer;
    final OplusAppSwitchManager manager;

    /**
     * Neither argument is checked. A null observer only fails, with a NullPointerException, when
     * the first callback arrives.
     */
    OplusAppSwitchObserverAdapter(OplusAppSwitchManager manager, OplusAppSwitchManager.OnAppSwitchObserver observer) {
        this.manager = manager;
        this.observer = observer;
    }

    @Override
    public void onActivityEnter(ColorAppEnterInfo appEnterInfo) {
        OplusAppEnterInfo info = new OplusAppEnterInfo(appEnterInfo);
        observer.onActivityEnter(info);
    }

    @Override
    public void onActivityExit(ColorAppExitInfo appExitInfo) {
        OplusAppExitInfo info = new OplusAppExitInfo(appExitInfo);
        observer.onActivityExit(info);
    }

    @Override
    public void onAppEnter(ColorAppEnterInfo appEnterInfo) {
        OplusAppEnterInfo info = new OplusAppEnterInfo(appEnterInfo);
        observer.onAppEnter(info);
    }

    @Override
    public void onAppExit(ColorAppExitInfo appExitInfo) {
        OplusAppExitInfo info = new OplusAppExitInfo(appExitInfo);
        observer.onAppExit(info);
    }
}

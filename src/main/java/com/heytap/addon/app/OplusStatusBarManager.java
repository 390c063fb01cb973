/*
 * Forwards the top-window fullscreen flag, both the getter and the setter, to a platform status
 * bar manager created per instance, and lets RemoteException propagate.
 */
package com.heytap.addon.app;

import android.app.ColorStatusBarManager;
import android.os.RemoteException;

public class OplusStatusBarManager {
    private ColorStatusBarManager mStatusBarManager;

    private android.app.OplusStatusBarManager mOplusStatusBarManager = new android.app.OplusStatusBarManager();

    public boolean getTopIsFullscreen() throws RemoteException {
        return this.mOplusStatusBarManager.getTopIsFullscreen();
    }

    public void topIsFullscreen(boolean fullscreen) throws RemoteException {
        this.mOplusStatusBarManager.topIsFullscreen(fullscreen);
    }
}

// Stand-in for the OEM framework class android.app.OplusStatusBarManager: whether the window on top
// is fullscreen, as told to the status bar.
package android.app;

import android.os.RemoteException;

public class OplusStatusBarManager {
    private static volatile boolean sTopIsFullscreen;

    public boolean getTopIsFullscreen() throws RemoteException {
        return sTopIsFullscreen;
    }

    public void topIsFullscreen(boolean fullscreen) throws RemoteException {
        sTopIsFullscreen = fullscreen;
    }
}

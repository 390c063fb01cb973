/*
 * Handler callback for a DorreTraController: message what 1000 launches a ConfigUpdateCoroutine
 * for the owner through ScopeLauncher and reports the message as handled. Any other what returns
 * false, leaving the message to the Handler.
 */
package app.dorretra;

import android.os.Handler;
import android.os.Message;

import app.apkinfo.Logger;

import coroutines.ScopeLauncher;

public final class DorreTraConfigHandler implements Handler.Callback {
    public final DorreTraController owner;

    public DorreTraConfigHandler(DorreTraController dorreTraController) {
        this.owner = dorreTraController;
    }

    @Override // android.os.Handler.Callback
    public final boolean handleMessage(final Message it) {
        if (it.what == 1000) {
            Logger.debug("DorreTraController", "updateConfig");
            ScopeLauncher.launch(new ConfigUpdateCoroutine(this.owner));
            return true;
        }
        return false;
    }
}

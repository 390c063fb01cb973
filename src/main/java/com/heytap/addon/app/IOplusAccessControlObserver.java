package com.heytap.addon.app;

import android.os.RemoteException;

/**
 * Caller-side access-control callbacks; OPlusAccessControlManager relays the platform's to it.
 */
public interface IOplusAccessControlObserver {

    void onEncryptEnableChange(boolean enable) throws RemoteException;

    void onEncryptStateChange() throws RemoteException;

    void onHideEnableChange(boolean enable) throws RemoteException;

    void onHideStateChange() throws RemoteException;
}

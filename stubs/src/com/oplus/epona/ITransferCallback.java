// Stand-in for the OEM IPC SDK's transfer-callback binder interface (com.oplus.epona.ITransferCallback,
// descriptor com.oplus.epona.ITransferCallback): a remote reply arrives through onReceive; Stub is
// its Binder stub.
package com.oplus.epona;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITransferCallback extends IInterface {
    void onReceive(Response response) throws RemoteException;

    abstract class Stub extends Binder implements ITransferCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

// Stand-in for the OEM IPC SDK's transfer-callback binder interface (scrambled name
// com.oplus.epona.e_2, descriptor com.oplus.epona.ITransferCallback): a remote reply arrives through
// onReceive; a_2 is its Binder stub.
package com.oplus.epona;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface e_2 extends IInterface {
    void onReceive(Response response) throws RemoteException;

    abstract class a_2 extends Binder implements e_2 {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

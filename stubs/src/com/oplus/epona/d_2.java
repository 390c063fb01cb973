// Stand-in for the OEM IPC SDK's remote-transfer binder interface (scrambled name
// com.oplus.epona.d_2): a(...) calls a remote component asynchronously, e(...) synchronously.
// a_2.g(binder) is asInterface; on the JVM every binder is in-process, so it is the local interface.
package com.oplus.epona;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface d_2 extends IInterface {
    String DESCRIPTOR = "com.oplus.epona.IRemoteTransfer";

    void a(Request request, e_2 callback) throws RemoteException;

    Response e(Request request) throws RemoteException;

    abstract class a_2 extends Binder implements d_2 {
        public a_2() {
            attachInterface(this, DESCRIPTOR);
        }

        public static d_2 g(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof d_2 ? (d_2) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

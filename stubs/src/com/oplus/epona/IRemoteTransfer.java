// Stand-in for the OEM IPC SDK's remote-transfer binder interface (com.oplus.epona.IRemoteTransfer):
// asyncCall(...) calls a remote component asynchronously, call(...) synchronously. On the JVM every
// binder is in-process, so Stub.asInterface(binder) returns the local interface.
package com.oplus.epona;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteTransfer extends IInterface {
    String DESCRIPTOR = "com.oplus.epona.IRemoteTransfer";

    void asyncCall(Request request, ITransferCallback callback) throws RemoteException;

    Response call(Request request) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteTransfer {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteTransfer asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IRemoteTransfer ? (IRemoteTransfer) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

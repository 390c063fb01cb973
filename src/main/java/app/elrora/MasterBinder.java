/*
 * Base Binder that acts as its own IInterface and handles two transactions itself: the
 * interface-descriptor query and getUid, which returns the serving process's Linux uid. Any other
 * code falls through to Binder's default handling.
 */
package app.elrora;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.system.Os;

public abstract class MasterBinder extends Binder implements IInterface {
    
    @Override
    public final IBinder asBinder() {
        return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) 
            throws android.os.RemoteException {
        
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString("com.oplus.elrora.ipc.IMaster");
                return true;
                
            case TRANSACTION_getUid:
                // Throws if the caller did not write the matching interface token, before anything
                // else is read or written.
                data.enforceInterface("com.oplus.elrora.ipc.IMaster");
                int uid = Os.getuid();
                // The no-exception header must come before the int, because a client proxy reads
                // the exception status first.
                reply.writeNoException();
                reply.writeInt(uid);
                return true;
                
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
    
    static final int TRANSACTION_getUid = 4;
}

package prinodor.interceptor;

import android.os.RemoteException;

import com.oplus.epona.Call;
import com.oplus.epona.Response;
import com.oplus.epona.e_2;

/**
 * Binder stub that forwards a remote reply to the local callback. attachInterface makes in-process
 * lookups of this descriptor return this object.
 */
final class TransferCallbackStub extends e_2.a_2 {
    final Call.Callback callback;

    TransferCallbackStub(Call.Callback call$Callback) {
        super();
        this.callback = call$Callback;
        attachInterface(this, "com.oplus.epona.ITransferCallback");
    }

    @Override
    public void onReceive(Response response) throws RemoteException {
        this.callback.onReceive(response);
    }
}

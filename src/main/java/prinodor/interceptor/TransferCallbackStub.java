/*
 * Binder stub that receives a Response from the remote side of an async Epona call and passes it
 * to the wrapped local Call.Callback.
 */
package prinodor.interceptor;

import android.os.RemoteException;

import com.oplus.epona.Call;
import com.oplus.epona.Response;
import com.oplus.epona.ITransferCallback;

final class TransferCallbackStub extends ITransferCallback.Stub {
    final Call.Callback callback;

    TransferCallbackStub(Call.Callback callback) {
        super();
        this.callback = callback;
        attachInterface(this, "com.oplus.epona.ITransferCallback");
    }

    @Override
    public void onReceive(Response response) throws RemoteException {
        this.callback.onReceive(response);
    }
}

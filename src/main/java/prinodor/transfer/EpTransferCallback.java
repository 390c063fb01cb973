/*
 * A single class serves three callback roles, and it reads the one untyped payload as a different
 * type in each. As an epona call callback, the payload is an ITransferCallback. As an OkHttp
 * EventListener factory, it is an EventListener. As a message supplier, kind chooses the text. The
 * caller must pass a payload that fits the role it uses, or the cast fails with
 * ClassCastException.
 */
package prinodor.transfer;

import android.content.pm.PackageInfo;
import android.os.RemoteException;

import com.oplus.epona.Response;
import com.oplus.epona.ITransferCallback;

import message.MessageSupplier;
import logging.EponaLog;
import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.internal.Util;

public final class EpTransferCallback
        implements com.oplus.epona.Call.Callback, MessageSupplier, EventListener.Factory
{
    public final int kind;
    public final Object payload;

    public EpTransferCallback(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void onReceive(Response response) {
        ITransferCallback callback = (ITransferCallback) payload;
        try {
            // A RemoteException from forwarding the response to the remote callback is logged and
            // not rethrown.
            callback.onReceive(response);
        } catch (RemoteException e) {
            EponaLog.error("Prinodor->RemoteTransfer", "failed to asyncCall and exception is %s", e.toString());
        }
    }

    @Override
    public final EventListener create(Call call) {
        // The fixed listener is wrapped in OkHttp's factory adapter, so every call gets that same
        // listener instance.
        return Util.asFactory((EventListener) payload).create(call);
    }

    @Override
    public final String get() {
        switch (kind) {
            // Kind 1 builds a tracking error message from the payload's string form. Every other
            // kind treats the payload as a PackageInfo and reports its versionName.
            case 1:
                return "recordCommon: addTrackEvent exception:" + payload;
            default: {
                return "versionName=" + ((PackageInfo) payload).versionName;
            }
        }
    }
}

/*
 * Forwards an Epona request to another process by looking up the binder registered for the
 * request's component and wrapping it as IRemoteTransfer. It either calls the remote synchronously
 * and passes the reply to the chain callback, or calls it asynchronously with a
 * TransferCallbackStub that relays the later reply.
 */
package prinodor.interceptor;

import android.os.RemoteException;

import com.oplus.epona.Call;
import com.oplus.epona.Request;
import com.oplus.epona.Response;
import com.oplus.epona.Epona;
import com.oplus.epona.IRemoteTransfer;
import com.oplus.epona.Interceptor;

import logging.EponaLog;

public final class IpcInterceptor implements Interceptor {
    @Override
    public final void intercept(Interceptor.Chain chain) {
        Request request = chain.request();
        IRemoteTransfer remote = IRemoteTransfer.Stub.asInterface(Epona.getTransfers().findBinder(request.getComponentName()));
        // If no remote exists for the component, the request continues down the chain through
        // chain.proceed().
        if (remote != null) {
            Call.Callback callback = chain.callback();
            try {
                if (chain.isAsync()) {
                    remote.asyncCall(request, new TransferCallbackStub(callback));
                } else {
                    callback.onReceive(remote.call(request));
                }
            } catch (RemoteException e) {
                EponaLog.error("Prinodor->IPCInterceptor", "fail to call %s#%s and exception is %s", request.getComponentName(), request.getActionName(), e.toString());
                callback.onReceive(Response.defaultError());
            }
        } else {
            chain.proceed();
        }
    }
}

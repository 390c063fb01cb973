package prinodor.interceptor;

import android.os.RemoteException;

import com.oplus.epona.Call;
import com.oplus.epona.Request;
import com.oplus.epona.Response;
import com.oplus.epona.c_2;
import com.oplus.epona.d_2;
import com.oplus.epona.f_2;

import logging.EponaLog;

public final class IpcInterceptor implements f_2 {
    @Override // com.oplus.epona.f_2
    public final void a(f_2.a_2 chain) {
        Request request = chain.request();
        d_2 remote = d_2.a_2.g(c_2.j().f(request.getComponentName()));
        // If no remote exists for the component, the request continues down the chain through
        // chain.c().
        if (remote != null) {
            Call.Callback callback = chain.a();
            try {
                if (chain.b()) {
                    remote.a(request, new TransferCallbackStub(callback));
                } else {
                    callback.onReceive(remote.e(request));
                }
            } catch (RemoteException e) {
                EponaLog.error("Prinodor->IPCInterceptor", "fail to call %s#%s and exception is %s", request.getComponentName(), request.getActionName(), e.toString());
                callback.onReceive(Response.a());
            }
        } else {
            chain.c();
        }
    }
}

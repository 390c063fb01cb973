package prinodor.interceptor;

import com.oplus.epona.Call;
import com.oplus.epona.Request;
import com.oplus.epona.Response;
import com.oplus.epona.b_2;
import com.oplus.epona.c_2;
import com.oplus.epona.f_2;

import logging.EponaLog;

/**
 * If c_2.b finds no component for the name, the request continues down the chain through
 * chain.c().
 */
public final class CallComponentInterceptor implements f_2 {
    @Override // com.oplus.epona.f_2
    public final void a(f_2.a_2 chain) {
        Request request = chain.request();
        String componentName = request.getComponentName();
        String actionName = request.getActionName();
        b_2 component = c_2.b(componentName);
        if (component != null) {
            String callerPackageName = request.getCallerPackageName();
            Call.Callback callback = chain.a();
            // When chain.b() is true, the reply comes later through CallComponentCallback.
            // Otherwise the component's response is logged and delivered at once, and both paths
            // end the chain.
            if (chain.b()) {
                component.a(request, new CallComponentCallback(callerPackageName, componentName, actionName, callback, 0));
                return;
            }
            Response response = component.b();
            Object[] objArr = new Object[4];
            objArr[0] = callerPackageName;
            objArr[1] = componentName;
            objArr[2] = actionName;
            objArr[3] = response;
            EponaLog.info("Prinodor->CallComponentInterceptor", "Caller(%s) call component(%s) action(%s) response:(%s)", objArr);
            callback.onReceive(response);
            return;
        }
        chain.c();
    }
}

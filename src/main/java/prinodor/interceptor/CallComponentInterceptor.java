package prinodor.interceptor;

import com.oplus.epona.Call;
import com.oplus.epona.Request;
import com.oplus.epona.Response;
import com.oplus.epona.Component;
import com.oplus.epona.Epona;
import com.oplus.epona.Interceptor;

import logging.EponaLog;

/**
 * If Epona.findComponent finds no component for the name, the request continues down the chain
 * through chain.proceed().
 */
public final class CallComponentInterceptor implements Interceptor {
    @Override
    public final void intercept(Interceptor.Chain chain) {
        Request request = chain.request();
        String componentName = request.getComponentName();
        String actionName = request.getActionName();
        Component component = Epona.findComponent(componentName);
        if (component != null) {
            String callerPackageName = request.getCallerPackageName();
            Call.Callback callback = chain.callback();
            // When chain.isAsync() is true, the reply comes later through CallComponentCallback.
            // Otherwise the component's response is logged and delivered at once, and both paths
            // end the chain.
            if (chain.isAsync()) {
                component.callAsync(request, new CallComponentCallback(callerPackageName, componentName, actionName, callback, 0));
                return;
            }
            Response response = component.call();
            EponaLog.info("Prinodor->CallComponentInterceptor", "Caller(%s) call component(%s) action(%s) response:(%s)",
                    callerPackageName, componentName, actionName, response);
            callback.onReceive(response);
            return;
        }
        chain.proceed();
    }
}

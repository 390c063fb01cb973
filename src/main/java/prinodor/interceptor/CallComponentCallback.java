/*
 * Wraps the caller's callback for one component call. Each response is logged with the caller,
 * component and action, then the same response object is passed on unchanged.
 */
package prinodor.interceptor;

import com.oplus.epona.Call;
import com.oplus.epona.Response;

import logging.EponaLog;

/**
 * Reply of an asynchronous in-process component call: logged, then handed to the caller's
 * callback.
 */
final class CallComponentCallback implements Call.Callback {
    private final String callerPackageName;
    private final String componentName;
    private final String actionName;
    private final Call.Callback callback;
    private final int kind;

    CallComponentCallback(String callerPackageName, String componentName, String actionName, Call.Callback callback, int kind) {
        this.callerPackageName = callerPackageName;
        this.componentName = componentName;
        this.actionName = actionName;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onReceive(Response response) {
        EponaLog.info("Prinodor->CallComponentInterceptor", "Caller(%s) call component(%s) action(%s) response:(%s)",
                callerPackageName, componentName, actionName, response);
        // Logging happens first, so the response is recorded even if the caller's callback throws.
        callback.onReceive(response);
    }
}

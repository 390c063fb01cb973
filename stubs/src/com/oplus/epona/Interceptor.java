// Stand-in for the OEM IPC SDK's interceptor interface (com.oplus.epona.Interceptor): a step of the
// call pipeline; Chain is its chain (callback() the reply callback, isAsync() whether the call is
// async, proceed() hand on to the next step, request()).
package com.oplus.epona;

public interface Interceptor {
    void intercept(Chain chain);

    interface Chain {
        Call.Callback callback();

        boolean isAsync();

        void proceed();

        Request request();
    }
}

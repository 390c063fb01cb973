// Stand-in for the OEM IPC SDK's in-process component (com.oplus.epona.Component): callAsync(...)
// answers a request later through the callback, call() answers at once.
package com.oplus.epona;

public interface Component {
    void callAsync(Request request, Call.Callback callback);

    Response call();
}

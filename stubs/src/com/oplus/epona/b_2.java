// Stand-in for the OEM IPC SDK's in-process component (scrambled name com.oplus.epona.b_2): a(...)
// answers a request later through the callback, b() answers at once.
package com.oplus.epona;

public interface b_2 {
    void a(Request request, Call.Callback callback);

    Response b();
}

// Stand-in for the OEM IPC SDK's interceptor interface (scrambled name com.oplus.epona.f_2): a step
// of the call pipeline; a_2 is its chain (a() the reply callback, b() whether the call is async,
// c() hand on to the next step, request()).
package com.oplus.epona;

public interface f_2 {
    void a(a_2 chain);

    interface a_2 {
        Call.Callback a();

        boolean b();

        void c();

        Request request();
    }
}

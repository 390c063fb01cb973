// Stand-in for the OEM IPC SDK type com.oplus.epona.Call (a call to a component; here only its
// reply callback).
package com.oplus.epona;

public interface Call {
    interface Callback {
        void onReceive(Response response);
    }
}

// Stand-in for the OEM SDK facade com.oplus.prinodor.c_2 (the platform SDK entry point): d() is the
// application context the SDK runs in, i.e. the current process's application.
package com.oplus.prinodor;

import android.app.ActivityThread;
import android.content.Context;

public class c_2 {
    public static Context d() {
        return ActivityThread.currentApplication();
    }
}

// Stand-in for the OEM SDK facade com.oplus.prinodor.Prinodor (the platform SDK entry point):
// getContext() is the application context the SDK runs in, i.e. the current process's application.
package com.oplus.prinodor;

import android.app.ActivityThread;
import android.content.Context;

public class Prinodor {
    public static Context getContext() {
        return ActivityThread.currentApplication();
    }
}

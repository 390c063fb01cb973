// Stand-in for the OEM framework class com.oplus.app.OplusAppInfo (one app shown on top).
package com.oplus.app;

import android.content.pm.ApplicationInfo;

public class OplusAppInfo {
    public ApplicationInfo appInfo;
    public int windowingMode;
}

// Stand-in for the older OEM framework class com.color.app.ColorAppInfo (one app shown on top).
package com.color.app;

import android.content.pm.ApplicationInfo;

public class ColorAppInfo {
    public ApplicationInfo appInfo;
    public int windowingMode;
}

// Stand-in for the older OEM framework class com.color.app.ColorAppEnterInfo (ColorOS before the
// Oplus names): what an app-switch observer hears when an app or activity comes to the front.
package com.color.app;

import android.content.Intent;
import android.os.Bundle;

public class ColorAppEnterInfo {
    public Bundle extension;
    public boolean firstStart;
    public Intent intent;
    public String launchedFromPackage;
    public boolean multiApp;
    public String targetName;
    public int windowMode;
}

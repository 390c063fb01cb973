// Stand-in for the OEM framework class com.oplus.app.OplusAppEnterInfo (what an app-switch observer
// hears when an app or activity comes to the front).
package com.oplus.app;

import android.content.Intent;
import android.os.Bundle;

public class OplusAppEnterInfo {
    public Bundle extension;
    public boolean firstStart;
    public Intent intent;
    public String launchedFromPackage;
    public boolean multiApp;
    public String targetName;
    public int windowMode;

    @Override
    public String toString() {
        return "OplusAppEnterInfo{targetName=" + targetName + ", launchedFromPackage=" + launchedFromPackage
                + ", firstStart=" + firstStart + ", multiApp=" + multiApp + ", windowMode=" + windowMode + "}";
    }
}

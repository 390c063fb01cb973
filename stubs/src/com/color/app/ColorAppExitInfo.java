// Stand-in for the older OEM framework class com.color.app.ColorAppExitInfo: what an app-switch
// observer hears when an app or activity leaves the front.
package com.color.app;

import android.os.Bundle;

public class ColorAppExitInfo {
    public Bundle extension;
    public boolean hasResumingActivity;
    public boolean isResumingFirstStart;
    public boolean isResumingMultiApp;
    public String resumingActivityName;
    public String resumingPackageName;
    public int resumingWindowMode;
    public String targetName;
}

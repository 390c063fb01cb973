// Stand-in for the OEM framework class com.oplus.app.OplusAppExitInfo (what an app-switch observer
// hears when an app or activity leaves the front, with the one that resumes in its place).
package com.oplus.app;

import android.os.Bundle;

public class OplusAppExitInfo {
    public Bundle extension;
    public boolean hasResumingActivity;
    public boolean isResumingFirstStart;
    public boolean isResumingMultiApp;
    public String resumingActivityName;
    public String resumingPackageName;
    public int resumingWindowMode;
    public String targetName;

    @Override
    public String toString() {
        return "OplusAppExitInfo{targetName=" + targetName + ", resumingPackageName=" + resumingPackageName
                + ", resumingActivityName=" + resumingActivityName + "}";
    }
}

// Stand-in for the older OEM framework class com.color.app.ColorAppSwitchManager; the code holds it
// as a field type and implements its observer interface.
package com.color.app;

public class ColorAppSwitchManager {
    public interface OnAppSwitchObserver {
        void onActivityEnter(ColorAppEnterInfo info);

        void onActivityExit(ColorAppExitInfo info);

        void onAppEnter(ColorAppEnterInfo info);

        void onAppExit(ColorAppExitInfo info);
    }
}

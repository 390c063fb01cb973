// Stand-in for the OEM framework class com.oplus.os.OplusBuild: the OEM OS version of the device,
// which the device reads from its build properties. A run sets it with the system property
// "ro.build.version.oplus.os" (under Robolectric: ShadowSystemProperties.override); unset, it is 0.
package com.oplus.os;

import android.os.SystemProperties;

public class OplusBuild {
    public static int getOplusOSVERSION() {
        return SystemProperties.getInt("ro.build.version.oplus.os", 0);
    }
}

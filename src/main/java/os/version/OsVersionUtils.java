/*
 * Reports whether the OS version from OplusBuild is at least 22, and treats any failure to read it
 * as unsupported.
 */
package os.version;

import com.oplus.os.OplusBuild;

import app.apkinfo.Logger;

public final class OsVersionUtils {

    /**
     * Whether the Oplus OS version is at least 22.
     */
    public synchronized static boolean isOsVersionSupported() {
        try {
            if (OplusBuild.getOplusOSVERSION() >= 22) {
                return true;
            }
            return false;
        } catch (Throwable th) {
            Logger.warn("VersionUtils", "Get OsVersion Exception : " + th.toString());
            return false;
        }
    }
}

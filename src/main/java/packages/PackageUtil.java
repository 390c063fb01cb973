/*
 * Answers whether a package is installed by asking the PackageManager for its info and treating
 * NameNotFoundException as absent.
 */
package packages;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageUtil {

    private PackageUtil() {
    }

    /** Whether the PackageManager knows the package. */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 requests no extra fields, since only whether this call throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

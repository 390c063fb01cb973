/*
 * Guards provider call() requests. It returns normally when the binder caller runs in this same
 * process or holds either of two component-safe permissions, and throws SecurityException
 * otherwise.
 */
package app.cache;

import android.content.Context;
import android.os.Binder;

import java.util.ArrayList;

public final class CallerGuard {

    static {
        ArrayList<String> trustedPackages = new ArrayList<>();
        trustedPackages.add("com.coloros.remoteguardservice");
        trustedPackages.add("com.coloros.digitalwellbeing");
    }

    public static void checkCallerPermission(Context context, String callingPackage) throws Exception {
        if (context != null) {
            try {
                // PermissionChecker returns 0 (PERMISSION_GRANTED) only when the calling pid, uid
                // and package pass the check. A same-process call returns before any permission is
                // checked.
                if (Binder.getCallingPid() == android.os.Process.myPid() || Binder.getCallingPid()
                        != android.os.Process.myPid() && androidx.core.content.PermissionChecker.checkPermission(context,
                        "oppo.permission.OPPO_COMPONENT_SAFE", Binder.getCallingPid(), Binder.getCallingUid(), callingPackage) == 0) {
                    return;
                }
                if (Binder.getCallingPid() != android.os.Process.myPid() && androidx.core.content.PermissionChecker.checkPermission(context,
                        "oplus.permission.OPLUS_COMPONENT_SAFE", Binder.getCallingPid(), Binder.getCallingUid(), callingPackage) == 0) {
                    return;
                }
            } catch (Exception e) {
                // Errors raised during the checks are rethrown as SecurityException, so callers
                // only need to handle that one type.
                throw new SecurityException(e);
            }
        }
        // A null context also reaches this throw.
        throw new SecurityException(callingPackage + " calling package is not permitted to use method call()");
    }
}

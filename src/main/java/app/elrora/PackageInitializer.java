/*
 * Registers the initializers for the running app, unless its package name equals the platform
 * package reported by AppUtils, in which case it does nothing.
 */
package app.elrora;

import android.content.Context;

public final class PackageInitializer {
    public static void initialize(Context context) {
        String packageName = context.getApplicationInfo().packageName;
        
        if (packageName.equals(util.AppUtils.getPlatformPackage())) {
            return;
        }
        
        InitializerRegistry.registerInitializers(context);
    }
}

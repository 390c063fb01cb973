package security;

import android.content.Context;

import family.guard.BaseGuard;
import packages.PackageUtil;

/** The guard of the security app, com.coloros.securityguard. */
public final class SecurityGuard extends BaseGuard {

    public SecurityGuard(Context context) {
        this.context = context;
    }

    /** The guard runs while its app is installed. */
    public boolean isEnabled() {
        return PackageUtil.isInstalled(context, "com.coloros.securityguard");
    }
}

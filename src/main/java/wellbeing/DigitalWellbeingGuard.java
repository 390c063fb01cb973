package wellbeing;

import android.content.Context;

import family.guard.BaseGuard;
import packages.PackageUtil;

/** The guard of the wellbeing app, com.coloros.digitalwellbeing. */
public final class DigitalWellbeingGuard extends BaseGuard {

    public DigitalWellbeingGuard(Context context) {
        this.context = context;
    }

    /** The guard runs while its app is installed. */
    public boolean isEnabled() {
        return PackageUtil.isInstalled(context, "com.coloros.digitalwellbeing");
    }
}

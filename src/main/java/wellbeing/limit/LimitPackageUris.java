package wellbeing.limit;

import android.net.Uri;

/** The wellbeing app's table of the packages under a limit now (column app_package). */
public final class LimitPackageUris {
    public static final Uri contentUri = Uri.withAppendedPath(ActionUris.uri, "limit_packages");
}

package wellbeing.limit;

import android.net.Uri;

/**
 * Holds a default constant of zero, and builds an upload_usage_policy content Uri under the usage
 * authority when the class loads.
 */
public final class UploadPolicyUris {
    public static final int defaultValue = 0;

    static {
        Uri.withAppendedPath(Uri.parse("content://".concat(util.AppUtils.getUsageAuthority())), "upload_usage_policy");
    }
}

package guard.settings;

import android.net.Uri;


public final class SettingsUris
{
  public static final Uri baseUri = Uri.parse("content://".concat(util.AppUtils.getUsageAuthority()));
  public static final Uri settingsUri = Uri.withAppendedPath(baseUri, "app_settings");
  public static final Uri useLimitSettingsUri = Uri.withAppendedPath(baseUri, "app_use_limit_settings");
  public static final Uri timeStampUri;
  
  static
  {
    Uri.withAppendedPath(baseUri, "digital_app_usage");
    Uri.withAppendedPath(baseUri, "app_category");
    Uri.withAppendedPath(baseUri, "upload_usage_policy");
    Uri.withAppendedPath(baseUri, "query/usage");
    // The only URI the static block keeps, pointing at the time_stamp_with_remove table.
    timeStampUri = Uri.withAppendedPath(baseUri, "time_stamp_with_remove");
  }
}

/*
 * Answers whether an app setting is switched on, reading the settings map through a
 * LockedValueCache. When the class loads it registers a content observer on the settings URI and
 * its descendants. Any change invalidates the cache, so the next lookup queries the provider
 * again.
 */
package guard.settings;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import app.cache.LockedValueCache;
import app.usage.UsageSettingsLoader;

import com.coloros.remoteguardservice.GuardServiceApp;

import java.util.HashMap;

public final class SettingsFlags
{
  public static final int DEFAULT_MODE;
  private static final LockedValueCache<HashMap<String, String>> settingsCache;
  
  static
  {
    DEFAULT_MODE = 0;
    settingsCache = new LockedValueCache("PerfMon settingsValue", 30000L);
    // Registration happens once, at class load, and needs GuardServiceApp's instance to exist by
    // then. Change callbacks arrive on the main looper.
    GuardServiceApp.getInstance().getApplicationContext().getContentResolver().registerContentObserver(SettingsUris.settingsUri, true, new ContentObserver(new Handler(Looper.getMainLooper()))
    {
      public final void onChange(boolean selfChange)
      {
        super.onChange(selfChange);
        SettingsFlags.getSettingsCache().invalidate();
      }
    });
  }
  
  static LockedValueCache getSettingsCache()
  {
    return settingsCache;
  }
  
  public static boolean isSettingEnabled(Context context, String key)
  {
    String value;
    if (context != null)
    {
      // Variant 2 selects the loader's default branch, which queries the settings table.
      UsageSettingsLoader loader = new UsageSettingsLoader(2, context);
      HashMap<String, String> settings = (HashMap)settingsCache.get(loader);
      if ((settings != null) && (settings.containsKey(key))) {
        value = settings.get(key);
      } else {
        value = null;
      }
      if (value == null) {
        value = "";
      }
    }
    else
    {
      value = "";
    }
    // Only a stored value that parses to 1 counts as enabled. For example, "1" gives true, while
    // "0", a missing key or a null context give false. A value that is not numeric makes parseInt
    // throw NumberFormatException.
    return (!"".equals(value)) && (Integer.parseInt(value) == 1);
  }
}

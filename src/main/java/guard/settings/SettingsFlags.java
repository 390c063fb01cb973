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
    // First use of this class needs GuardServiceApp.getInstance(). Any change under the settings
    // URI, descendants included, invalidates the cache.
    GuardServiceApp.getInstance().getApplicationContext().getContentResolver().registerContentObserver(SettingsUris.settingsUri, true, new ContentObserver(new Handler(Looper.getMainLooper()))
    {
      public final void onChange(boolean paramAnonymousBoolean)
      {
        super.onChange(paramAnonymousBoolean);
        SettingsFlags.getSettingsCache().invalidate();
      }
    });
  }
  
  static LockedValueCache getSettingsCache()
  {
    return settingsCache;
  }
  
  public static boolean isSettingEnabled(Context paramContext, String paramString)
  {
    String str;
    if (paramContext != null)
    {
      // Variant 2 selects the loader's default branch, which reads the whole settings map.
      UsageSettingsLoader localUsageSettingsLoader = new UsageSettingsLoader(2, paramContext);
      HashMap<String, String> localHashMap = (HashMap)settingsCache.get(localUsageSettingsLoader);
      if ((localHashMap != null) && (localHashMap.containsKey(paramString))) {
        str = (String)localHashMap.get(paramString);
      } else {
        str = null;
      }
      if (str == null) {
        str = "";
      }
    }
    else
    {
      str = "";
    }
    // Only a value that parses to 1 is enabled. A missing key, a null map or a null context give
    // false. A non-numeric value makes parseInt throw.
    return (!"".equals(str)) && (Integer.parseInt(str) == 1);
  }
}

package app.limit;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.apkinfo.Logger;
import applimit.AppLimit;
import applimit.AppLimitDelay;
import applimit.AppLimitRecord;
import applimit.AppLimitSetting;
import lifecycle.Releasable;
import guard.prefs.PreferencesUtil;
import app.wellbeing.limit.AppLimitDelayDb;
import wellbeing.limit.LimitSettings;

/**
 * Process-wide cache of AppLimit values, keyed first by owner id and then by package name. The LRU
 * keeps at most 8 owner maps, and each map can hold any number of packages. Reads and writes are
 * synchronized on this instance.
 */
public final class AppLimitCache implements Releasable {
    private static volatile AppLimitCache instance;
    private final Context context;
    private LimitLruCache cache;
    
    private AppLimitCache(final Context context) {
        this.context = context;
        this.cache = new LimitLruCache(8);
    }
    
    /**
     * queryDelay takes the package name before the owner id. The result is stored in the map under
     * the package name.
     */
    public static void putDelay(final AppLimitCache appLimitCache, final String s, final Map map, final String s2) {
        final AppLimitDelay delay = AppLimitDelayDb.getDelay(appLimitCache.context, s2, s);
        map.put(s2, delay);
    }
    
    /**
     * True when either key is null or empty. Callers then return null or do nothing.
     */
    private static boolean checkParamIllegal(final String s, final String s2) {
        return TextUtils.isEmpty(s) || TextUtils.isEmpty(s2);
    }
    
    /**
     * Drops null and empty names and leaves the input untouched. Elements must be Strings or the
     * cast fails.
     */
    private static ArrayList filterEmpty(final Collection collection) {
        final ArrayList list = new ArrayList();
        for (final String s : (Collection<String>) collection) {
            if (!TextUtils.isEmpty(s)) {
                list.add(s);
            }
        }
        return list;
    }
    
    /**
     * Double-checked locking over a volatile field, so other threads see a fully built cache. Only
     * the first caller's context is kept.
     */
    public static AppLimitCache getInstance(final Context context) {
        if (AppLimitCache.instance == null) {
            synchronized (AppLimitCache.class) {
                if (AppLimitCache.instance == null) {
                    AppLimitCache.instance = new AppLimitCache(context);
                }
            }
        }
        return AppLimitCache.instance;
    }
    
    public final synchronized void clearCache() {
        final LimitLruCache cache = this.cache;
        if (cache != null) {
            cache.evictAll();
        }
    }
    
    /**
     * Returns null for empty keys. On a miss, loads from persistence and caches the result.
     */
    public final synchronized AppLimit getLimit(final String s, final String s2) {
        Logger.log("AppLimitCache", "get " + s + "," + s2);
        if (checkParamIllegal(s, s2)) {
            return null;
        }
        AppLimit appLimit;
        if (checkParamIllegal(s, s2)) {
            appLimit = null;
            Logger.log("AppLimitCache", "loadFromCache checkParamIllegal false");
        }
        else {
            final Map map = (Map)this.cache.get(s);
            if (map != null) {
                appLimit = (AppLimit)map.get(s2);
            }
            else {
                appLimit = null;
            }
        }
        // A null cached under the key counts as a miss and triggers a reload.
        if (appLimit != null) {
            Logger.log("AppLimitCache", "cache hit " + appLimit);
            return appLimit;
        }
        final AppLimit appLimit2 = this.loadAppLimit(s, s2);
        if (appLimit2 != null) {
            this.putLimit(s, s2, appLimit2);
        }
        Logger.log("AppLimitCache", "load from disk " + appLimit2);
        return appLimit2;
    }
    
    /**
     * Empty keys are ignored. A non-null limit also has its record persisted, and a null limit is
     * cached without being persisted.
     */
    public final synchronized void putLimit(final String s, final String s2, final AppLimit appLimit) {
        Logger.log("AppLimitCache", "put " + s + "," + s2 + "," + appLimit);
        if (checkParamIllegal(s, s2)) {
            return;
        }
        final Map cachedMap = (Map)this.cache.get(s);
        Map map;
        if (cachedMap == null) {
            map = new ArrayMap();
        }
        else {
            map = cachedMap;
        }
        map.put(s2, appLimit);
        // Putting the map back inserts it when new and marks it most recently used.
        this.cache.put(s, map);
        if (appLimit != null) {
            final AppLimitRecord record = appLimit.getRecord();
            PreferencesUtil.AppLimitRecordPref.setAppLimitRecord(this.context, record);
        }
    }
    
    /**
     * Returns an empty list when the owner id is empty or no non-empty names remain. Otherwise
     * cached limits come first, followed by the ones newly loaded.
     */
    public final synchronized ArrayList getLimits(final String s, final Collection collection) {
        final ArrayList list = new ArrayList();
        final ArrayList keys = filterEmpty(collection);
        if (TextUtils.isEmpty(s) || keys.isEmpty()) {
            return list;
        }
        final HashMap hashMap = new HashMap();
        if (!keys.isEmpty()) {
            for (final String s2 : (ArrayList<String>) keys) {
                final Map map = (Map)this.cache.get(s);
                // Unlike get, a key cached as null is returned as null and is not reloaded.
                if (map == null || !map.containsKey(s2)) {
                    continue;
                }
                hashMap.put(s2, (AppLimit)map.get(s2));
            }
        }
        final Set keySet = hashMap.keySet();
        list.addAll(hashMap.values());
        // Only names missing from the cache are loaded from persistence.
        keys.removeAll(keySet);
        final ArrayList loaded = this.loadAppLimits(s, keys);
        list.addAll(loaded);
        for (final AppLimit appLimit : (ArrayList<AppLimit>) loaded) {
            // Loaded limits are cached under their own package name.
            this.putLimit(s, appLimit.getPkgName(), appLimit);
        }
        return list;
    }
    
    /**
     * Yields one AppLimit per non-null setting that has a package name. Requested packages with no
     * setting add nothing.
     */
    private synchronized ArrayList loadAppLimits(final String s, final ArrayList list) {
        Log.d("AppLimitCache", System.currentTimeMillis() + " - PerfMon Trace Start loadAppLimitFromPersistence for " + s + " " + list);
        final ArrayList list2 = new ArrayList();
        final ArrayList keys = filterEmpty(list);
        if (!TextUtils.isEmpty(s) && !keys.isEmpty()) {
            final ArrayList queryLimitSettings = LimitSettings.queryLimitSettings(this.context, s, keys);
            final HashMap hashMap = new HashMap();
            // Delays are fetched for every requested package, even those that get no setting.
            keys.forEach(new CacheEntryConsumer(this, s, hashMap));
            for (final AppLimitSetting setting : (ArrayList<AppLimitSetting>) queryLimitSettings) {
                if (setting == null) {
                    continue;
                }
                final String appPackage = setting.getAppPackage();
                if (appPackage == null) {
                    continue;
                }
                final AppLimitRecord record = PreferencesUtil.AppLimitRecordPref.getAppLimitRecord(this.context, s, appPackage);
                final AppLimitDelay appLimitDelay = (AppLimitDelay)hashMap.get(appPackage);
                final AppLimit appLimit = new AppLimit();
                appLimit.setDelay(appLimitDelay);
                appLimit.setRecord(record);
                appLimit.setSetting(setting);
                list2.add(appLimit);
            }
            Log.d("AppLimitCache", System.currentTimeMillis() + " - PerfMon Trace End loadAppLimitFromPersistence for " + s + " " + list);
            return list2;
        }
        Log.d("AppLimitCache", System.currentTimeMillis() + " - PerfMon Trace End loadAppLimitFromPersistence for " + s + " " + list);
        return list2;
    }
    
    /**
     * For valid keys this always returns a new AppLimit. Its delay, record and setting are
     * whatever the queries return.
     */
    private AppLimit loadAppLimit(final String s, final String packageName) {
        synchronized (this) {
            Log.d("AppLimitCache", System.currentTimeMillis() + " - PerfMon Trace Start loadAppLimitFromPersistence for " + s + " " + packageName);
            if (checkParamIllegal(s, packageName)) {
                Log.d("AppLimitCache", System.currentTimeMillis() + " - PerfMon Trace End loadAppLimitFromPersistence for " + s + " " + packageName);
                return null;
            }
            final AppLimitRecord appLimitRecord = PreferencesUtil.AppLimitRecordPref.getAppLimitRecord(this.context, s, packageName);
            final AppLimitSetting queryLimitSettingByPackage = LimitSettings.queryLimitSettingByPackage(this.context, s, packageName);
            final AppLimitDelay delay = AppLimitDelayDb.getDelay(this.context, packageName, s);
            final AppLimit appLimit = new AppLimit();
            appLimit.setDelay(delay);
            appLimit.setRecord(appLimitRecord);
            appLimit.setSetting(queryLimitSettingByPackage);
            Log.d("AppLimitCache", System.currentTimeMillis() + " - PerfMon Trace End loadAppLimitFromPersistence for " + s + " " + packageName);
            return appLimit;
        }
    }
    
    @Override
    public final void release() {
        // The singleton is dropped first, so the next getAppLimitCache builds a fresh cache. This
        // instance's entries are evicted afterward.
        AppLimitCache.instance = null;
        this.clearCache();
    }
    
    /**
     * maxSize counts owner maps, because LruCache sizes each entry as 1 by default.
     */
    private static final class LimitLruCache extends LruCache
    {
        @Override
        protected final void entryRemoved(final boolean b, final Object o, final Object o2, final Object o3) {
            super.entryRemoved(b, (String)o, (Map)o2, (Map)o3);
        }

        public LimitLruCache(final int maxSize) {
            super(maxSize);
        }
    }
}

/*
 * Builds AppLimit objects from three stores and keeps them in memory: a usage record from
 * preferences, a limit setting from LimitSettings and a delay from AppLimitDelayDb. getLimit and
 * getLimits look in the date map first and load only the misses. Each loaded value is stored
 * through putLimit, which also writes that value's record back to preferences. getInstance creates
 * the shared instance lazily. release discards it and empties its cache, so the next getInstance
 * call builds a fresh one.
 */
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
 * Process-wide cache of AppLimit values, keyed first by date and then by package name. The LRU
 * keeps at most 8 date maps, and each map can hold any number of packages. Reads and writes are
 * synchronized on this instance.
 */
public final class AppLimitCache implements Releasable {
    /**
     * volatile makes the double-checked locking in getInstance work: a thread that sees a non-null
     * value also sees a fully constructed object.
     */
    private static volatile AppLimitCache instance;
    private final Context context;
    /**
     * Maps a date to a map from package name to AppLimit. Inner values can be null because
     * putLimit stores a null appLimit as given.
     */
    private LimitLruCache cache;
    
    private AppLimitCache(final Context context) {
        this.context = context;
        // The size 8 counts date maps, so a ninth distinct date evicts the least recently used
        // date map.
        this.cache = new LimitLruCache(8);
    }
    
    /**
     * getDelay takes the package name before the date. The result is stored in the map under
     * the package name.
     */
    public static void putDelay(final AppLimitCache appLimitCache, final String date, final Map map, final String packageName) {
        final AppLimitDelay delay = AppLimitDelayDb.getDelay(appLimitCache.context, packageName, date);
        map.put(packageName, delay);
    }
    
    /**
     * True when either argument is null or empty, because TextUtils.isEmpty treats null as empty.
     */
    private static boolean checkParamIllegal(final String date, final String packageName) {
        return TextUtils.isEmpty(date) || TextUtils.isEmpty(packageName);
    }
    
    /**
     * Keeps names that are neither null nor empty, with their order and duplicates. Each element
     * is cast to String, so a non-String element throws ClassCastException.
     */
    private static ArrayList filterEmpty(final Collection collection) {
        final ArrayList list = new ArrayList();
        for (final String name : (Collection<String>) collection) {
            if (!TextUtils.isEmpty(name)) {
                list.add(name);
            }
        }
        return list;
    }
    
    public static AppLimitCache getInstance(final Context context) {
        // Only the context from the first call is kept. Contexts passed to later calls are ignored
        // until release clears the instance.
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
        if (cache != null) {
            cache.evictAll();
        }
    }
    
    public final synchronized AppLimit getLimit(final String date, final String packageName) {
        Logger.log("AppLimitCache", "get " + date + "," + packageName);
        if (checkParamIllegal(date, packageName)) {
            return null;
        }
        AppLimit appLimit;
        if (checkParamIllegal(date, packageName)) {
            appLimit = null;
            Logger.log("AppLimitCache", "loadFromCache checkParamIllegal false");
        }
        else {
            final Map map = (Map)this.cache.get(date);
            if (map != null) {
                // A package cached with a null value reads as a miss here and is loaded again from
                // the stores.
                appLimit = (AppLimit)map.get(packageName);
            }
            else {
                appLimit = null;
            }
        }
        if (appLimit != null) {
            Logger.log("AppLimitCache", "cache hit " + appLimit);
            return appLimit;
        }
        // For legal parameters loadAppLimit always returns a new AppLimit, even when the stores
        // return nothing, so every miss here ends up cached.
        final AppLimit loaded = this.loadAppLimit(date, packageName);
        if (loaded != null) {
            this.putLimit(date, packageName, loaded);
        }
        Logger.log("AppLimitCache", "load from disk " + loaded);
        return loaded;
    }
    
    public final synchronized void putLimit(final String date, final String packageName, final AppLimit appLimit) {
        Logger.log("AppLimitCache", "put " + date + "," + packageName + "," + appLimit);
        if (checkParamIllegal(date, packageName)) {
            return;
        }
        // LruCache.get marks this date as most recently used, even when it is only read in order
        // to be updated.
        final Map cachedMap = (Map)this.cache.get(date);
        Map map;
        if (cachedMap == null) {
            map = new ArrayMap();
        }
        else {
            map = cachedMap;
        }
        map.put(packageName, appLimit);
        // Putting the same map back under an existing date replaces the entry with itself. A new
        // date can evict the oldest date map.
        this.cache.put(date, map);
        // Every non-null store writes its record to preferences, so a load through getLimit or
        // getLimits writes back the record it has just read.
        if (appLimit != null) {
            final AppLimitRecord record = appLimit.getRecord();
            PreferencesUtil.AppLimitRecordPref.setAppLimitRecord(this.context, record);
        }
    }
    
    /**
     * Returns an empty list when the date is empty or no non-empty names remain. Otherwise
     * cached limits come first, followed by the ones newly loaded.
     */
    public final synchronized ArrayList getLimits(final String date, final Collection collection) {
        final ArrayList list = new ArrayList();
        final ArrayList keys = filterEmpty(collection);
        if (TextUtils.isEmpty(date) || keys.isEmpty()) {
            return list;
        }
        // Hits are gathered in a HashMap, so their order in the result follows hashing rather than
        // input order, and duplicate names collapse to one entry.
        final HashMap hashMap = new HashMap();
        if (!keys.isEmpty()) {
            for (final String packageName : (ArrayList<String>) keys) {
                final Map map = (Map)this.cache.get(date);
                // This tests containsKey rather than testing for a null value, so a package cached
                // as null counts as a hit here and adds a null to the result.
                if (map == null || !map.containsKey(packageName)) {
                    continue;
                }
                hashMap.put(packageName, (AppLimit)map.get(packageName));
            }
        }
        final Set keySet = hashMap.keySet();
        list.addAll(hashMap.values());
        // removeAll drops every occurrence of each hit name, so only misses are sent to
        // loadAppLimits. Duplicate misses stay as given.
        keys.removeAll(keySet);
        // Only packages that queryLimitSettings returns a setting for come back. A miss with no
        // setting is neither returned nor cached, so it is queried again on the next call.
        final ArrayList loaded = this.loadAppLimits(date, keys);
        list.addAll(loaded);
        for (final AppLimit appLimit : (ArrayList<AppLimit>) loaded) {
            this.putLimit(date, appLimit.getPkgName(), appLimit);
        }
        return list;
    }
    
    /**
     * Callers already hold this lock, and Java monitors are reentrant, so the synchronized
     * modifier does not block them.
     */
    private synchronized ArrayList loadAppLimits(final String date, final ArrayList list) {
        Log.d("AppLimitCache", System.currentTimeMillis() + " - PerfMon Trace Start loadAppLimitFromPersistence for " + date + " " + list);
        final ArrayList limits = new ArrayList();
        final ArrayList keys = filterEmpty(list);
        if (!TextUtils.isEmpty(date) && !keys.isEmpty()) {
            final ArrayList queryLimitSettings = LimitSettings.queryLimitSettings(this.context, date, keys);
            final HashMap hashMap = new HashMap();
            // Delays are fetched one package at a time into hashMap before they are matched to
            // settings. A package with no entry there gets a null delay.
            keys.forEach(new CacheEntryConsumer(this, date, hashMap));
            for (final AppLimitSetting setting : (ArrayList<AppLimitSetting>) queryLimitSettings) {
                if (setting == null) {
                    continue;
                }
                final String appPackage = setting.getAppPackage();
                if (appPackage == null) {
                    continue;
                }
                final AppLimitRecord record = PreferencesUtil.AppLimitRecordPref.getAppLimitRecord(this.context, date, appPackage);
                final AppLimitDelay appLimitDelay = (AppLimitDelay)hashMap.get(appPackage);
                final AppLimit appLimit = new AppLimit();
                appLimit.setDelay(appLimitDelay);
                appLimit.setRecord(record);
                appLimit.setSetting(setting);
                limits.add(appLimit);
            }
            Log.d("AppLimitCache", System.currentTimeMillis() + " - PerfMon Trace End loadAppLimitFromPersistence for " + date + " " + list);
            return limits;
        }
        Log.d("AppLimitCache", System.currentTimeMillis() + " - PerfMon Trace End loadAppLimitFromPersistence for " + date + " " + list);
        return limits;
    }
    
    /**
     * Unlike loadAppLimits, this builds the AppLimit from whatever the three lookups return and
     * checks none of them for null, so the setting may be absent.
     */
    private AppLimit loadAppLimit(final String date, final String packageName) {
        synchronized (this) {
            Log.d("AppLimitCache", System.currentTimeMillis() + " - PerfMon Trace Start loadAppLimitFromPersistence for " + date + " " + packageName);
            if (checkParamIllegal(date, packageName)) {
                Log.d("AppLimitCache", System.currentTimeMillis() + " - PerfMon Trace End loadAppLimitFromPersistence for " + date + " " + packageName);
                return null;
            }
            final AppLimitRecord appLimitRecord = PreferencesUtil.AppLimitRecordPref.getAppLimitRecord(this.context, date, packageName);
            final AppLimitSetting queryLimitSettingByPackage = LimitSettings.queryLimitSettingByPackage(this.context, date, packageName);
            final AppLimitDelay delay = AppLimitDelayDb.getDelay(this.context, packageName, date);
            final AppLimit appLimit = new AppLimit();
            appLimit.setDelay(delay);
            appLimit.setRecord(appLimitRecord);
            appLimit.setSetting(queryLimitSettingByPackage);
            Log.d("AppLimitCache", System.currentTimeMillis() + " - PerfMon Trace End loadAppLimitFromPersistence for " + date + " " + packageName);
            return appLimit;
        }
    }
    
    @Override
    public final void release() {
        // After this call getInstance builds a new cache. This instance is only emptied, so code
        // that still holds it can keep using it.
        AppLimitCache.instance = null;
        this.clearCache();
    }
    
    /**
     * maxSize counts date maps, because LruCache sizes each entry as 1 by default.
     */
    private static final class LimitLruCache extends LruCache
    {
        @Override
        protected final void entryRemoved(final boolean b, final Object o, final Object o2, final Object o3) {
            // Casts the arguments to the key and value types and forwards them to LruCache, whose
            // entryRemoved does nothing, so eviction has no side effect.
            super.entryRemoved(b, (String)o, (Map)o2, (Map)o3);
        }

        public LimitLruCache(final int maxSize) {
            super(maxSize);
        }
    }
}

/*
 * Reads the round_support flag for each package from a content provider and keeps the packages
 * whose flag is 1. The first getSupportPackages call performs the query and stores the list. Later
 * calls on the same instance return that stored list without querying again. The method is
 * synchronized, so concurrent first calls load only once. A failed query leaves an empty list that
 * is cached like any other result.
 */
package com.coloros.remoteguardservice.module.appusage;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import util.AppUtils;

import app.apkinfo.Logger;

import guard.settings.GameUris;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class GameRoundSupportCache {
    /**
     * Null until the first load. The same list object is returned to every caller afterwards.
     */
    private ArrayList supportPackages;
    private volatile boolean loaded = false;

    @SuppressLint("Range")
    private static HashMap queryRoundSupportMap(Context context) {
        // A missing context or resolver gives null, which getSupportPackages treats as no
        // packages.
        if (context == null) {
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(GameUris.gameRoundSupportsUri, null, null, null, null);
            if (cursor == null) {
                AppUtils.closeCursor(cursor);
                return null;
            }
            HashMap map = new HashMap();
            while (cursor.moveToNext()) {
                // If a package appears in more than one row, the last row's flag replaces the
                // earlier ones.
                map.put(cursor.getString(cursor.getColumnIndex("app_packages")), Integer.valueOf(cursor.getInt(cursor.getColumnIndex("round_support"))));
            }
            AppUtils.closeCursor(cursor);
            return map;
        } catch (Exception e) {
            Logger.error("GameRound", "getSavedSupportPackagesMap:" + e.toString());
            AppUtils.closeCursor(cursor);
            return null;
        } catch (Throwable e) {
            AppUtils.closeCursor(cursor);
            throw e;
        }
    }

    public final synchronized List<String> getSupportPackages(Context context) {
        if (this.loaded) {
            return this.supportPackages;
        }
        Map<String, Integer> roundSupportMap = queryRoundSupportMap(context);
        ArrayList packages = new ArrayList();
        if (roundSupportMap != null) {
            if (!roundSupportMap.isEmpty()) {
                for (String packageName : roundSupportMap.keySet()) {
                    // Only a value of exactly 1 counts. For example, {a=1, b=0, c=2} yields [a].
                    if (roundSupportMap.get(packageName).intValue() == 1) {
                        packages.add(packageName);
                    }
                }
            }
        }
        Logger.info("GameRound", "getSupportPackages:" + packages);
        // Set even when the query returned null, so a failed load is not retried on this instance.
        this.loaded = true;
        this.supportPackages = packages;
        return packages;
    }
}

package app.usage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;


import app.apkinfo.Logger;

import kotlin.jvm.functions.Function0;

import guard.settings.SettingsFlags;
import guard.settings.SettingsUris;

import java.util.HashMap;

// Variants 0 and 1 advance a cursor; any other variant loads the app settings map.
public final class UsageSettingsLoader implements Function0
{
    public final int variant;
    public final Object argument;
    
    /**
     * The argument is cast by variant: a Cursor for 0 and 1, a Context otherwise.
     */
    public UsageSettingsLoader(final int variant, final Object argument) {
        this.variant = variant;
        this.argument = argument;
    }
    
    @Override
    public final Object invoke() {
        final int variant = this.variant;
        final Object argument = this.argument;
        switch (variant) {
            default: {
                final Context context = (Context)argument;
                // reading this field makes sure SettingsFlags has registered its content observer
                final int default_MODE = SettingsFlags.DEFAULT_MODE;
                final ContentResolver contentResolver = context.getContentResolver();
                final String[] array = { "key", "value" };
                Cursor query = null;
                // The map stays null when the query returns null or no rows, so callers get null,
                // not an empty map.
                HashMap hashMap = null;
                try {
                    query = contentResolver.query(SettingsUris.settingsUri, array, (String)null, (String[])null, (String)null);
                    if (query != null && query.moveToFirst()) {
                        do {
                            final String string = query.getString(query.getColumnIndex("key"));
                            String string2 = query.getString(query.getColumnIndex("value"));
                            if (hashMap == null) {
                                hashMap = new HashMap();
                            }
                            // If a key appears twice, the later row overwrites the earlier one.
                            hashMap.put(string, string2);
                        } while (query.moveToNext());
                    }
                }
                catch (Exception ex) {
                    // After an exception, whatever rows were read so far are still returned.
                    Logger.log("AppUsageDBUtil", "getSettingsValue() e: " + ex);
                }
                finally {
                    // Runs on every path, including after an exception.
                    util.AppUtils.closeCursor(query);
                }
                return hashMap;
            }
            case 1: {
                final Cursor cursor2 = (Cursor)argument;
                Object o2 = null;
                // Returns the same cursor moved to the next row, or null once the rows are used
                // up.
                if (cursor2.moveToNext()) {
                    o2 = cursor2;
                }
                return o2;
            }
            case 0: {
                final Cursor cursor3 = (Cursor)argument;
                Object o3 = null;
                if (cursor3.moveToNext()) {
                    o3 = cursor3;
                }
                return o3;
            }
        }
    }
}

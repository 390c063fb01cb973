/*
 * A Function0 whose invoke result depends on the variant passed in. The settings branch queries
 * the usage provider's app_settings table for key and value columns and builds a HashMap from
 * them. SettingsFlags calls it with variant 2 through its cache. The cursor branches hand back the
 * same cursor after moving it one row on, so a caller can step through rows until null comes back.
 */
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
    
    public UsageSettingsLoader(final int variant, final Object argument) {
        this.variant = variant;
        this.argument = argument;
    }
    
    @Override
    public final Object invoke() {
        switch (variant) {
            default: {
                // For this branch the argument must be a Context, or the cast throws
                // ClassCastException.
                final Context context = (Context)argument;
                // reading this field makes sure SettingsFlags has registered its content observer
                final int default_MODE = SettingsFlags.DEFAULT_MODE;
                final ContentResolver contentResolver = context.getContentResolver();
                final String[] columns = { "key", "value" };
                Cursor cursor = null;
                // The map is created only when the first row arrives, so an empty table or a null
                // cursor yields null, not an empty map.
                HashMap settings = null;
                try {
                    cursor = contentResolver.query(SettingsUris.settingsUri, columns, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            final String key = cursor.getString(cursor.getColumnIndex("key"));
                            String value = cursor.getString(cursor.getColumnIndex("value"));
                            if (settings == null) {
                                settings = new HashMap();
                            }
                            // If a key repeats, the later row's value replaces the earlier one.
                            settings.put(key, value);
                        } while (cursor.moveToNext());
                    }
                }
                catch (Exception ex) {
                    // Exceptions are logged and swallowed, so the rows read before the failure are
                    // still returned.
                    Logger.log("AppUsageDBUtil", "getSettingsValue() e: " + ex);
                }
                finally {
                    // Runs in finally, so the cursor is closed on success and on failure alike.
                    util.AppUtils.closeCursor(cursor);
                }
                return settings;
            }
            case 1: {
                final Cursor cursor = (Cursor)argument;
                Object next = null;
                // Returns the cursor positioned on its next row, or null once it has moved past
                // the last row.
                if (cursor.moveToNext()) {
                    next = cursor;
                }
                return next;
            }
            case 0: {
                final Cursor cursor = (Cursor)argument;
                Object next = null;
                if (cursor.moveToNext()) {
                    next = cursor;
                }
                return next;
            }
        }
    }
}

package util;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;

import java.util.Collection;

import app.alvatec.AlvaTec;
import app.apkinfo.Logger;

/** The app's own helpers: collections, cursors, the wellbeing app's authority and common filters. */
public final class AppUtils {
    private AppUtils() {
    }

    /** Whether the collection is null or empty. */
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    /** Closes a cursor quietly. */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                Logger.warn("AppUtils", "close cursor: " + e);
            }
        }
    }

    /** Closes a provider client quietly. */
    public static void closeClient(ContentProviderClient client) {
        if (client != null) {
            try {
                client.close();
            } catch (Exception e) {
                Logger.warn("AppUtils", "close client: " + e);
            }
        }
    }

    /** Joins a collection to one string. */
    public static String collectionToString(Collection<?> c) {
        return c == null ? "null" : c.toString();
    }

    /** Reads a column of the given type, or the default when the column is missing or null. */
    @SuppressWarnings("unchecked")
    public static <T> T getColumnValue(Class<T> type, Cursor cursor, String column, T def) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return def;
        }
        Object value;
        if (type == String.class) {
            value = cursor.getString(index);
        } else if (type == Integer.class) {
            value = cursor.getInt(index);
        } else if (type == Long.class) {
            value = cursor.getLong(index);
        } else if (type == Double.class) {
            value = cursor.getDouble(index);
        } else if (type == Float.class) {
            value = cursor.getFloat(index);
        } else if (type == byte[].class) {
            value = cursor.getBlob(index);
        } else {
            return def;
        }
        return (T) value;
    }

    /** Reads an int column, 0 when it is missing. */
    public static int getIntColumn(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    /** True when the object is not null; logs the text when it is. */
    public static boolean isNotNull(String text, Object o) {
        if (o == null) {
            Logger.warn("AppUtils", text + " is null");
            return false;
        }
        return true;
    }

    /** Whether the screen is split (the context's windowing mode is multi-window). */
    public static boolean isSplitScreen(Context context) {
        try {
            Object windowConfig = android.content.res.Configuration.class.getField("windowConfiguration")
                    .get(context.getResources().getConfiguration());
            int mode = (int) windowConfig.getClass().getMethod("getWindowingMode").invoke(windowConfig);
            return mode == 6; // WindowConfiguration.WINDOWING_MODE_MULTI_WINDOW
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    /** The authority of the wellbeing app's usage provider. */
    public static String getUsageAuthority() {
        return "com.coloros.digitalwellbeing.usage";
    }

    /** The authority of the wellbeing app's game provider (game_round_supports). */
    public static String getGameAuthority() {
        return "com.coloros.digitalwellbeing.game";
    }

    /** The flag the app's broadcasts carry. */
    public static int getIntentFlag() {
        return AlvaTec.intentFlag;
    }

    /** The android and oplus package added and removed actions, scheme package. */
    public static IntentFilter getPackageChangeFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addAction("oplus.intent.action.PACKAGE_ADDED");
        filter.addAction("oplus.intent.action.PACKAGE_REMOVED");
        filter.addDataScheme("package");
        return filter;
    }

    /** The platform package. */
    public static String getPlatformPackage() {
        return "android";
    }

    /** Whether this build talks to the release servers: a release build does. */
    public static boolean isReleaseBuild() {
        return true;
    }

    /** Makes this class load. */
    public static void ensureLoaded() {
    }
}

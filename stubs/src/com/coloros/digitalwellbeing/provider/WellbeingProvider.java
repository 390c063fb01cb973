// Stand-in for the wellbeing app's providers (com.coloros.digitalwellbeing): its usage/settings provider
// (authority com.coloros.digitalwellbeing.usage, AppUtils.getUsageAuthority()) and its action provider (authority
// com.coloros.digitalwellbeing.action, ActionUris.uri). Register one under each authority.
package com.coloros.digitalwellbeing.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for the wellbeing app's providers (its usage/settings provider and its action
 * provider; register one under each authority). Tables live in an in-memory database: a run
 * inserts rows under content://AUTHORITY/TABLE (a table takes the columns its rows bring), and
 * query, update and delete work on them. The call methods answer from these tables:
 * app_usage (app_package, usage_mills, minors_mode_user_name) for the day-usage calls, a table
 * named after each list method or extra for the package lists (app_package), the table
 * METHOD_GET_MINORS_MODE_USER_NAME (value), METHOD_GET_DISABLED_TIME_SETTINGS (days_in_week,
 * time_start_of_day, time_end_of_day, method) with DISABLED_TIME_WHITE_LIST (app_package,
 * immutable); ACTION_APP_INSTALL_REMOVE adds its extras to app_install_remove.
 */
public class WellbeingProvider extends ContentProvider {
    private SQLiteDatabase db;
    private String authority;

    @Override
    public void attachInfo(android.content.Context context, android.content.pm.ProviderInfo info) {
        authority = info.authority;
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private boolean exists(String table) {
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table})) {
            return c.moveToFirst();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String table = table(uri);
        if (!exists(table)) {
            return new MatrixCursor(projection == null ? new String[0] : projection);
        }
        return db.query("\"" + table + "\"", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (!exists(table)) {
            db.execSQL("CREATE TABLE \"" + table + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        }
        java.util.Set<String> columns = new java.util.HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null)) {
            while (c.moveToNext()) {
                columns.add(c.getString(c.getColumnIndex("name")));
            }
        }
        for (String column : values.keySet()) {
            if (!columns.contains(column)) {
                db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + column + "\"");
            }
        }
        long id = db.insert("\"" + table + "\"", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String table = table(uri);
        int n = exists(table) ? db.update("\"" + table + "\"", values, selection, args) : 0;
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String table = table(uri);
        int n = exists(table) ? db.delete("\"" + table + "\"", selection, args) : 0;
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private ArrayList<String> packages(String table) {
        ArrayList<String> list = new ArrayList<>();
        if (exists(table)) {
            try (Cursor c = db.rawQuery("SELECT app_package FROM \"" + table + "\"", null)) {
                while (c.moveToNext()) {
                    list.add(c.getString(0));
                }
            }
        }
        return list;
    }

    private long usage(String pkg) {
        if (!exists("app_usage")) {
            return 0L;
        }
        try (Cursor c = db.rawQuery("SELECT total(usage_mills) FROM app_usage WHERE app_package=?", new String[]{pkg})) {
            return c.moveToFirst() ? c.getLong(0) : 0L;
        }
    }

    private Cursor lastRow(String table) {
        return exists(table) ? db.rawQuery("SELECT * FROM \"" + table + "\" ORDER BY _id DESC LIMIT 1", null) : null;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        switch (method) {
            case "GET_APP_CURRENT_DAY_USAGE":
                out.putLong("EXTRA_GET_APP_USAGE", usage(extras.getString("EXTRA_APP_PACKAGE")));
                return out;
            case "GET_APP_LIST_CURRENT_DAY_USAGE": {
                ArrayList<String> pkgs = extras.getStringArrayList("EXTRA_APP_PACKAGE_LIST");
                long[] usages = new long[pkgs.size()];
                for (int i = 0; i < usages.length; i++) {
                    usages[i] = usage(pkgs.get(i));
                }
                out.putLongArray("EXTRA_USAGE_LIST", usages);
                return out;
            }
            case "METHOD_GET_APP_LIST_CURRENT_DAY_USAGE_FOR_ALL_MINORS_USER": {
                JSONObject map = new JSONObject();
                try {
                    for (String pkg : extras.getStringArrayList("EXTRA_APP_PACKAGE_LIST")) {
                        JSONObject users = new JSONObject();
                        if (exists("app_usage")) {
                            try (Cursor c = db.rawQuery("SELECT minors_mode_user_name, total(usage_mills) FROM app_usage"
                                    + " WHERE app_package=? AND minors_mode_user_name IS NOT NULL GROUP BY minors_mode_user_name",
                                    new String[]{pkg})) {
                                while (c.moveToNext()) {
                                    users.put(c.getString(0), c.getLong(1));
                                }
                            }
                        }
                        map.put(pkg, users);
                    }
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
                out.putString("EXTRA_USAGE_MAP", map.toString());
                return out;
            }
            case "METHOD_DISABLED_AND_LIMIT_APP_LIST":
                out.putStringArrayList("EXTRA_CAN_NOT_LIMIT_APP_LIST", packages("EXTRA_CAN_NOT_LIMIT_APP_LIST"));
                out.putStringArrayList("EXTRA_CAN_LIMIT_APP_LIST", packages("EXTRA_CAN_LIMIT_APP_LIST"));
                return out;
            case "METHOD_GET_MINORS_MODE_BLACK_LIST":
            case "METHOD_GET_PHONE_USE_LIMIT_WHITE_LIST":
            case "METHOD_GET_MINORS_MODE_WHITE_LIST": {
                ArrayList<String> list = packages(method);
                out.putStringArrayList("RESULT_PACKAGE_LIST", list);
                out.putInt("RESULT_PACKAGE_LIST_COUNT", list.size());
                return out;
            }
            case "METHOD_GET_MINORS_MODE_USER_NAME": {
                Cursor c = lastRow(method);
                if (c != null) {
                    try (c) {
                        if (c.moveToFirst()) {
                            out.putString("RESULT_VALUE", c.getString(c.getColumnIndex("value")));
                        }
                    }
                }
                return out;
            }
            case "METHOD_GET_DISABLED_TIME_SETTINGS": {
                Cursor c = lastRow(method);
                if (c != null) {
                    try (c) {
                        if (c.moveToFirst()) {
                            out.putInt("days_in_week", c.getInt(c.getColumnIndex("days_in_week")));
                            out.putLong("time_start_of_day", c.getLong(c.getColumnIndex("time_start_of_day")));
                            out.putLong("time_end_of_day", c.getLong(c.getColumnIndex("time_end_of_day")));
                            out.putInt("method", c.getInt(c.getColumnIndex("method")));
                        }
                    }
                }
                ArrayList<String> list = new ArrayList<>();
                ArrayList<Integer> immutable = new ArrayList<>();
                if (exists("DISABLED_TIME_WHITE_LIST")) {
                    try (Cursor w = db.rawQuery("SELECT app_package, immutable FROM DISABLED_TIME_WHITE_LIST", null)) {
                        while (w.moveToNext()) {
                            list.add(w.getString(0));
                            immutable.add(w.getInt(1));
                        }
                    }
                }
                int[] flags = new int[immutable.size()];
                for (int i = 0; i < flags.length; i++) {
                    flags[i] = immutable.get(i);
                }
                out.putStringArrayList("RESULT_PACKAGE_LIST", list);
                out.putIntArray("RESULT_IMMUTABLE_LIST", flags);
                return out;
            }
            case "ACTION_APP_INSTALL_REMOVE": {
                ContentValues values = new ContentValues();
                values.put("operation", extras.getString("operation"));
                values.put("package", extras.getString("package"));
                insert(Uri.parse("content://" + authority + "/app_install_remove"), values);
                return out;
            }
            default:
                return super.call(method, arg, extras);
        }
    }
}

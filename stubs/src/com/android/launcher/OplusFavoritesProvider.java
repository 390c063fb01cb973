// Stand-in for the launcher's favorites provider (authority com.android.launcher.OplusFavoritesProvider):
// its call notify_launcher_limit_app takes the limited packages (limit_use_list) and whether all
// apps are limited (limit_multi_app); query gives them back as rows (app_package, limit_multi_app).
package com.android.launcher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class OplusFavoritesProvider extends ContentProvider {
    private ArrayList<String> limited = new ArrayList<>();
    private boolean multiApp;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!"notify_launcher_limit_app".equals(method)) {
            return super.call(method, arg, extras);
        }
        ArrayList<String> list = extras.getStringArrayList("limit_use_list");
        limited = list == null ? new ArrayList<>() : new ArrayList<>(list);
        multiApp = extras.getBoolean("limit_multi_app");
        return new Bundle();
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"app_package", "limit_multi_app"});
        for (String pkg : limited) {
            cursor.addRow(new Object[]{pkg, multiApp ? 1 : 0});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

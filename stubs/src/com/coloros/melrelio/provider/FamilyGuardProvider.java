/*
 * Stand-in for the family-guard app's (com.coloros.melrelio) content provider: its tables (guarder,
 * setting, ...) kept in memory, one per first path segment. Selections of the form "col=?" joined
 * by AND; every change notifies the table's uri.
 */
package com.coloros.melrelio.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class FamilyGuardProvider extends ContentProvider {
    private final Map<String, List<ContentValues>> tables = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized List<ContentValues> table(Uri uri) {
        return tables.computeIfAbsent(uri.getPathSegments().get(0), k -> new ArrayList<>());
    }

    private static boolean matches(ContentValues row, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) {
            return true;
        }
        String[] terms = selection.split("(?i)\\s+and\\s+");
        for (int i = 0; i < terms.length; i++) {
            String[] parts = terms[i].split("=");
            if (parts.length != 2 || !parts[1].trim().equals("?")) {
                throw new IllegalArgumentException("unsupported selection: " + selection);
            }
            Object value = row.get(parts[0].trim());
            if (value == null || !Objects.equals(String.valueOf(value), args[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<ContentValues> rows = table(uri);
        synchronized (this) {
            Set<String> columns = new LinkedHashSet<>();
            if (projection != null) {
                columns.addAll(java.util.Arrays.asList(projection));
            } else {
                for (ContentValues row : rows) {
                    columns.addAll(row.keySet());
                }
            }
            MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
            for (ContentValues row : rows) {
                if (matches(row, selection, args)) {
                    MatrixCursor.RowBuilder builder = cursor.newRow();
                    for (String column : columns) {
                        builder.add(row.get(column));
                    }
                }
            }
            return cursor;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> rows = table(uri);
        int id;
        synchronized (this) {
            rows.add(new ContentValues(values));
            id = rows.size();
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        List<ContentValues> rows = table(uri);
        int count = 0;
        synchronized (this) {
            for (Iterator<ContentValues> it = rows.iterator(); it.hasNext(); ) {
                if (matches(it.next(), selection, args)) {
                    it.remove();
                    count++;
                }
            }
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        List<ContentValues> rows = table(uri);
        int count = 0;
        synchronized (this) {
            for (ContentValues row : rows) {
                if (matches(row, selection, args)) {
                    row.putAll(values);
                    count++;
                }
            }
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}

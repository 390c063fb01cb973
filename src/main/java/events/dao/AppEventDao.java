/*
 * Reads and writes app usage events in app_event_table through Room. The writes are insertAll and
 * deleteBefore. Each read builds its SQL, binds values in placeholder order, runs the query
 * through DBUtil.query and maps each row to an AppEventDto. The reads differ only in their filter
 * (a half-open time range, a type list, a package name or a cutoff), and all of them sort newest
 * first. Each acquired RoomSQLiteQuery and its cursor are closed and released in finally.
 */
package events.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.dto.AppEventDto;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Each write runs between db.beginTransaction() and db.endTransaction().
 * db.setTransactionSuccessful() is reached only when the write did not throw.
 */
public final class AppEventDao implements EventDao {

    private final RoomDatabase db;
    /**
     * Binds and runs the insert statement once for each AppEventDto passed to insertAll.
     */
    private final EntityInsertionAdapter<Object> insertAdapter;
    /**
     * Shared statement that deletes rows older than a cutoff; it is acquired and released on every
     * deleteBefore call, so the compiled statement is reused.
     */
    private final SharedSQLiteStatement deleteOldQuery;

    public AppEventDao(RoomDatabase db) {
        this.db = db;
        insertAdapter = new AppEventInsertAdapter(db, 0);
        new AppEventDeleteAdapter(db, 1);
        new AppEventUpdateAdapter(db, 1);
        deleteOldQuery = new AppEventDeleteOldQuery(db);
    }

    /**
     * All events go in one transaction, so if one insert aborts, none of the batch is kept. An
     * empty array commits an empty transaction.
     */
    @Override
    public final void insertAll(AppEventDto... events) {
        db.assertNotMainThread();
        db.beginTransaction();
        try {
            insertAdapter.insert(events);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public final void deleteBefore(long timestamp) {
        db.assertNotMainThread();
        // The statement is taken before the bracket and handed back in finally after
        // db.endTransaction(), even when execution throws.
        SupportSQLiteStatement stmt = deleteOldQuery.acquire();
        // The cutoff is bound to the statement's only placeholder before the transaction starts.
        stmt.bindLong(1, timestamp);
        db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            deleteOldQuery.release(stmt);
        }
    }

    @Override
    public final ArrayList<AppEventDto> queryAllBetween(long start, long end) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM app_event_table WHERE timestamp >= ? AND timestamp < ? ORDER BY timestamp DESC", 2);
        statement.bindLong(1, start);
        statement.bindLong(2, end);
        db.assertNotMainThread();
        // With false, DBUtil does not copy the cursor, and the null argument passes no
        // cancellation signal.
        Cursor query = DBUtil.query(db, statement, false, null);
        try {
            // Column indices are looked up by name once, before iteration; a missing column throws
            // IllegalArgumentException.
            int uidIdx = CursorUtil.getColumnIndexOrThrow(query, "uid");
            int packageIdx = CursorUtil.getColumnIndexOrThrow(query, "package_name");
            int typeIdx = CursorUtil.getColumnIndexOrThrow(query, "type");
            int timestampIdx = CursorUtil.getColumnIndexOrThrow(query, "timestamp");
            // The list is sized to the row count, so it does not have to grow.
            ArrayList<AppEventDto> result = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                // The constructor takes uid, type, timestamp and package name in that order, which
                // differs from the column order. A NULL package_name becomes a null field.
                result.add(new AppEventDto(
                        query.getInt(uidIdx),
                        query.getInt(typeIdx),
                        query.getLong(timestampIdx),
                        query.isNull(packageIdx) ? null : query.getString(packageIdx)
                ));
            }
            return result;
        } finally {
            // The cursor is closed before the query is released back to Room's pool, whether the
            // method returns or throws.
            query.close();
            statement.release();
        }
    }

    @Override
    public final ArrayList<AppEventDto> queryByTypesBetween(long start, long end, List types) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM app_event_table WHERE timestamp >= ? AND timestamp < ? AND type IN (");
        int count = types.size();
        // Appends one ? per type, separated by commas. An empty list yields IN (), which SQLite
        // accepts and which matches no row.
        StringUtil.appendPlaceholders(sql, count);
        sql.append(") ORDER BY timestamp DESC");
        // The second argument counts every bound value: 2 for the range plus one per type. For
        // example, 3 types give 5.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql.toString(), count + 2);
        statement.bindLong(1, start);
        statement.bindLong(2, end);
        int index = 3;
        // The unchecked cast expects Integer elements, so any other element throws
        // ClassCastException here. A null element binds SQL NULL, which IN never matches.
        for (Integer type : (List<Integer>) types) {
            if (type == null) {
                statement.bindNull(index);
            } else {
                statement.bindLong(index, type);
            }
            index++;
        }
        db.assertNotMainThread();
        Cursor query = DBUtil.query(db, statement, false, null);
        try {
            int uidIdx = CursorUtil.getColumnIndexOrThrow(query, "uid");
            int packageIdx = CursorUtil.getColumnIndexOrThrow(query, "package_name");
            int typeIdx = CursorUtil.getColumnIndexOrThrow(query, "type");
            int timestampIdx = CursorUtil.getColumnIndexOrThrow(query, "timestamp");
            ArrayList<AppEventDto> result = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                result.add(new AppEventDto(
                        query.getInt(uidIdx),
                        query.getInt(typeIdx),
                        query.getLong(timestampIdx),
                        query.isNull(packageIdx) ? null : query.getString(packageIdx)
                ));
            }
            return result;
        } finally {
            query.close();
            statement.release();
        }
    }

    @Override
    public final ArrayList<AppEventDto> queryByPackage(String packageName, List types) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM app_event_table WHERE package_name == ? AND type IN (");
        int count = types.size();
        StringUtil.appendPlaceholders(sql, count);
        sql.append(") ORDER by timestamp DESC");
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql.toString(), count + 1);
        if (packageName == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, packageName);
        }
        int index = 2;
        for (Integer type : (List<Integer>) types) {
            if (type == null) {
                statement.bindNull(index);
            } else {
                statement.bindLong(index, type);
            }
            index++;
        }
        db.assertNotMainThread();
        Cursor query = DBUtil.query(db, statement, false, null);
        try {
            int uidIdx = CursorUtil.getColumnIndexOrThrow(query, "uid");
            int packageIdx = CursorUtil.getColumnIndexOrThrow(query, "package_name");
            int typeIdx = CursorUtil.getColumnIndexOrThrow(query, "type");
            int timestampIdx = CursorUtil.getColumnIndexOrThrow(query, "timestamp");
            ArrayList<AppEventDto> result = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                result.add(new AppEventDto(
                        query.getInt(uidIdx),
                        query.getInt(typeIdx),
                        query.getLong(timestampIdx),
                        query.isNull(packageIdx) ? null : query.getString(packageIdx)
                ));
            }
            return result;
        } finally {
            query.close();
            statement.release();
        }
    }

    @Override
    public final AppEventDto queryLatestByPackage(String packageName, List<Integer> types) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM app_event_table WHERE package_name == ? AND type IN (");
        int count = types.size();
        StringUtil.appendPlaceholders(sql, count);
        sql.append(") ORDER by timestamp DESC LIMIT 1");
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql.toString(), count + 1);
        if (packageName == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, packageName);
        }
        int index = 2;
        for (Integer type : types) {
            if (type == null) {
                statement.bindNull(index);
            } else {
                statement.bindLong(index, type);
            }
            index++;
        }
        db.assertNotMainThread();
        Cursor query = DBUtil.query(db, statement, false, null);
        AppEventDto result = null;
        try {
            int uidIdx = CursorUtil.getColumnIndexOrThrow(query, "uid");
            int packageIdx = CursorUtil.getColumnIndexOrThrow(query, "package_name");
            int typeIdx = CursorUtil.getColumnIndexOrThrow(query, "type");
            int timestampIdx = CursorUtil.getColumnIndexOrThrow(query, "timestamp");
            // moveToFirst is false on an empty cursor, which leaves result null.
            if (query.moveToFirst()) {
                result = new AppEventDto(
                        query.getInt(uidIdx),
                        query.getInt(typeIdx),
                        query.getLong(timestampIdx),
                        query.isNull(packageIdx) ? null : query.getString(packageIdx)
                );
            }
            return result;
        } finally {
            query.close();
            statement.release();
        }
    }

    @Override
    public final ArrayList<AppEventDto> queryByTypesBefore(long timestamp, List types) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM app_event_table WHERE timestamp < ? AND type IN (");
        int count = types.size();
        StringUtil.appendPlaceholders(sql, count);
        sql.append(") ORDER BY timestamp DESC");
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql.toString(), count + 1);
        statement.bindLong(1, timestamp);
        int index = 2;
        for (Integer type : (List<Integer>) types) {
            if (type == null) {
                statement.bindNull(index);
            } else {
                statement.bindLong(index, type);
            }
            index++;
        }
        db.assertNotMainThread();
        Cursor query = DBUtil.query(db, statement, false, null);
        try {
            int uidIdx = CursorUtil.getColumnIndexOrThrow(query, "uid");
            int packageIdx = CursorUtil.getColumnIndexOrThrow(query, "package_name");
            int typeIdx = CursorUtil.getColumnIndexOrThrow(query, "type");
            int timestampIdx = CursorUtil.getColumnIndexOrThrow(query, "timestamp");
            ArrayList<AppEventDto> result = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                result.add(new AppEventDto(
                        query.getInt(uidIdx),
                        query.getInt(typeIdx),
                        query.getLong(timestampIdx),
                        query.isNull(packageIdx) ? null : query.getString(packageIdx)
                ));
            }
            return result;
        } finally {
            query.close();
            statement.release();
        }
    }
}

/*
 * Stores minors mode events in minors_mode_event_table through Room. insert and deleteBefore write
 * inside a transaction, and queryAt and queryBetween read rows newest first. Both reads bind their
 * values, run the query through DBUtil.query and map each row to a MinorsModeEventDto. Each cursor
 * is closed and its query released in finally.
 */
package events.dao;

import android.database.Cursor;

import java.util.ArrayList;

import app.dto.MinorsModeEventDto;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * The writes use the same db.beginTransaction(), db.setTransactionSuccessful(),
 * db.endTransaction() bracket as the app event table.
 */
public final class MinorsModeEventDao implements MinorsModeDao {

    private final RoomDatabase db;
    /**
     * Binds and runs the insert for each MinorsModeEventDto passed to insert.
     */
    private final EntityInsertionAdapter<Object> insertAdapter;
    /**
     * Shared delete-by-cutoff statement; each deleteBefore call acquires and releases it, so the
     * compiled SQL is reused.
     */
    private final SharedSQLiteStatement deleteOldQuery;

    public MinorsModeEventDao(RoomDatabase db) {
        this.db = db;
        insertAdapter = new MinorsModeInsertAdapter(db, 0);
        new MinorsModeDeleteAdapter(db, 1);
        deleteOldQuery = new MinorsModeDeleteOldQuery(db);
    }

    @Override
    public final void insert(MinorsModeEventDto... events) {
        // If any insert throws, db.setTransactionSuccessful() is skipped and db.endTransaction()
        // still runs.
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
        // The statement is handed back in finally after db.endTransaction(), even when execution
        // throws.
        SupportSQLiteStatement stmt = deleteOldQuery.acquire();
        // The cutoff fills the statement's only placeholder before the transaction begins.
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
    public final MinorsModeEventDto queryAt(long timestamp) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM minors_mode_event_table WHERE timestamp < ? ORDER BY timestamp DESC LIMIT 1", 1);
        statement.bindLong(1, timestamp);
        db.assertNotMainThread();
        Cursor query = DBUtil.query(db, statement, false, null);
        MinorsModeEventDto result = null;
        try {
            int uidIdx = CursorUtil.getColumnIndexOrThrow(query, "uid");
            int typeIdx = CursorUtil.getColumnIndexOrThrow(query, "type");
            int userNameIdx = CursorUtil.getColumnIndexOrThrow(query, "minors_user_name");
            int timestampIdx = CursorUtil.getColumnIndexOrThrow(query, "timestamp");
            // An empty cursor makes moveToFirst false, so result stays null.
            if (query.moveToFirst()) {
                result = new MinorsModeEventDto(
                        query.getInt(uidIdx),
                        query.getInt(typeIdx),
                        query.getLong(timestampIdx),
                        query.isNull(userNameIdx) ? null : query.getString(userNameIdx)
                );
            }
            return result;
        } finally {
            query.close();
            statement.release();
        }
    }

    @Override
    public final ArrayList<MinorsModeEventDto> queryBetween(long start, long end) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM minors_mode_event_table WHERE timestamp >= ? AND timestamp < ? ORDER BY timestamp DESC", 2);
        statement.bindLong(1, start);
        statement.bindLong(2, end);
        db.assertNotMainThread();
        Cursor query = DBUtil.query(db, statement, false, null);
        try {
            int uidIdx = CursorUtil.getColumnIndexOrThrow(query, "uid");
            int typeIdx = CursorUtil.getColumnIndexOrThrow(query, "type");
            int userNameIdx = CursorUtil.getColumnIndexOrThrow(query, "minors_user_name");
            int timestampIdx = CursorUtil.getColumnIndexOrThrow(query, "timestamp");
            ArrayList<MinorsModeEventDto> result = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                // A NULL minors_user_name becomes a null field; the constructor order is uid,
                // type, timestamp, user name.
                result.add(new MinorsModeEventDto(
                        query.getInt(uidIdx),
                        query.getInt(typeIdx),
                        query.getLong(timestampIdx),
                        query.isNull(userNameIdx) ? null : query.getString(userNameIdx)
                ));
            }
            return result;
        } finally {
            query.close();
            statement.release();
        }
    }
}

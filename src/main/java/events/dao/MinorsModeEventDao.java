package events.dao;

import android.database.Cursor;

import androidx.core.content.c_2;

import java.util.ArrayList;

import app.dto.MinorsModeEventDto;

import t.d_2;
import t.p_2;
import t.r_2;
import t.t_2;

import w.f_2;

/**
 * The writes use the same db.c(), db.t(), db.g() bracket as the app event table.
 */
public final class MinorsModeEventDao implements MinorsModeDao {

    private final p_2 db;
    private final d_2 insertAdapter;
    private final t_2 deleteOldQuery;

    public MinorsModeEventDao(p_2 db) {
        this.db = db;
        insertAdapter = new MinorsModeInsertAdapter(db, 0);
        new MinorsModeDeleteAdapter(db, 1);
        deleteOldQuery = new MinorsModeDeleteOldQuery(db);
    }

    @Override
    public final void insert(MinorsModeEventDto... events) {
        // If any insert throws, db.t() is skipped and db.g() still runs.
        db.b();
        db.c();
        try {
            insertAdapter.h(events);
            db.t();
        } finally {
            db.g();
        }
    }

    @Override
    public final void deleteBefore(long timestamp) {
        db.b();
        // The statement is handed back in finally after db.g(), even when execution throws.
        f_2 stmt = deleteOldQuery.b();
        // Rows strictly older than this timestamp are removed. Equal timestamps stay.
        stmt.E(1, timestamp);
        db.c();
        try {
            stmt.N();
            db.t();
        } finally {
            db.g();
            deleteOldQuery.e(stmt);
        }
    }

    @Override
    public final MinorsModeEventDto latestBefore(long timestamp) {
        // Returns the newest event strictly before the timestamp, or null when there is none.
        // Among equal timestamps, which row is returned is not fixed.
        r_2 statement = r_2.d(1, "SELECT * FROM minors_mode_event_table WHERE timestamp < ? ORDER BY timestamp DESC LIMIT 1");
        statement.E(1, timestamp);
        db.b();
        Cursor query = c_2.S(db, statement);
        MinorsModeEventDto result = null;
        try {
            int uidIdx = c_2.B(query, "uid");
            int typeIdx = c_2.B(query, "type");
            int userNameIdx = c_2.B(query, "minors_user_name");
            int timestampIdx = c_2.B(query, "timestamp");
            if (query.moveToFirst()) {
                // A NULL minors_user_name stays null in the DTO.
                result = new MinorsModeEventDto(
                        query.getInt(uidIdx),
                        query.getInt(typeIdx),
                        query.getLong(timestampIdx),
                        query.isNull(userNameIdx) ? null : query.getString(userNameIdx)
                );
            }
            return result;
        } finally {
            // The cursor is closed before the statement is released, whether the method returns or
            // throws.
            query.close();
            statement.j();
        }
    }

    @Override
    public final ArrayList<MinorsModeEventDto> queryByTimeRange(long start, long end) {
        // The range is half-open: start is included and end is excluded, newest first. When start
        // >= end, the list is empty.
        r_2 statement = r_2.d(2, "SELECT * FROM minors_mode_event_table WHERE timestamp >= ? AND timestamp < ? ORDER BY timestamp DESC");
        statement.E(1, start);
        statement.E(2, end);
        db.b();
        Cursor query = c_2.S(db, statement);
        try {
            int uidIdx = c_2.B(query, "uid");
            int typeIdx = c_2.B(query, "type");
            int userNameIdx = c_2.B(query, "minors_user_name");
            int timestampIdx = c_2.B(query, "timestamp");
            ArrayList<MinorsModeEventDto> result = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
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
            statement.j();
        }
    }
}

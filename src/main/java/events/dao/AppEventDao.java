package events.dao;

import android.database.Cursor;

import androidx.core.content.c_2;

import java.util.ArrayList;
import java.util.List;

import app.dto.AppEventDto;

import t.d_2;
import t.p_2;
import t.r_2;
import t.t_2;

import w.f_2;

/**
 * Each write runs between db.c() and db.g(). db.t() is reached only when the write did not throw.
 */
public final class AppEventDao implements EventDao {

    private final p_2 db;
    private final d_2 insertAdapter;
    private final t_2 deleteOldQuery;

    public AppEventDao(p_2 db) {
        this.db = db;
        insertAdapter = new AppEventInsertAdapter(db, 0);
        new AppEventDeleteAdapter(db, 1);
        new AppEventUpdateAdapter(db, 1);
        deleteOldQuery = new AppEventDeleteOldQuery(db);
    }

    @Override
    public final void insert(AppEventDto... events) {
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
    public final void deleteOlderThan(long timestamp) {
        db.b();
        // The statement is taken before the bracket and handed back in finally after db.g(), even
        // when execution throws.
        f_2 stmt = deleteOldQuery.b();
        // Rows with a timestamp strictly below this value are removed. Rows with an equal
        // timestamp stay.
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
    public final ArrayList<AppEventDto> queryByTimeRange(long start, long end) {
        // The range is half-open: start is included and end is excluded. Rows come newest first.
        // When start >= end, the list is empty.
        r_2 statement = r_2.d(2, "SELECT * FROM app_event_table WHERE timestamp >= ? AND timestamp < ? ORDER BY timestamp DESC");
        statement.E(1, start);
        statement.E(2, end);
        db.b();
        Cursor query = c_2.S(db, statement);
        try {
            int uidIdx = c_2.B(query, "uid");
            int packageIdx = c_2.B(query, "package_name");
            int typeIdx = c_2.B(query, "type");
            int timestampIdx = c_2.B(query, "timestamp");
            // The list is sized to the row count before iteration.
            ArrayList<AppEventDto> result = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                // A NULL package_name stays null in the DTO.
                result.add(new AppEventDto(
                        query.getInt(uidIdx),
                        query.getInt(typeIdx),
                        query.getLong(timestampIdx),
                        query.isNull(packageIdx) ? null : query.getString(packageIdx)
                ));
            }
            return result;
        } finally {
            // The cursor is closed before the statement is released, on a normal return and on an
            // exception alike.
            query.close();
            statement.j();
        }
    }

    @Override
    public final ArrayList<AppEventDto> queryByTimeRangeAndTypes(long start, long end, List types) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM app_event_table WHERE timestamp >= ? AND timestamp < ? AND type IN (");
        int count = types.size();
        c_2.j(sql, count);
        sql.append(") ORDER BY timestamp DESC");
        // The first argument counts every bound value: 2 for the range plus one per type. For
        // example, 3 types give 5.
        r_2 statement = r_2.d(count + 2, sql.toString());
        statement.E(1, start);
        statement.E(2, end);
        int index = 3;
        // The list is raw, so a non-Integer element throws ClassCastException here. Types bind
        // from index 3 in list order.
        for (Integer type : (List<Integer>) types) {
            // A null type binds NULL, which never satisfies IN, so that entry selects nothing.
            if (type == null) {
                statement.b0(index);
            } else {
                statement.E(index, type);
            }
            index++;
        }
        db.b();
        Cursor query = c_2.S(db, statement);
        try {
            int uidIdx = c_2.B(query, "uid");
            int packageIdx = c_2.B(query, "package_name");
            int typeIdx = c_2.B(query, "type");
            int timestampIdx = c_2.B(query, "timestamp");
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
            statement.j();
        }
    }

    @Override
    public final ArrayList<AppEventDto> queryByPackageAndTypes(String packageName, List types) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM app_event_table WHERE package_name == ? AND type IN (");
        int count = types.size();
        c_2.j(sql, count);
        sql.append(") ORDER by timestamp DESC");
        // There is one value for the package plus one per type. For example, 2 types give 3, and
        // the types start at index 2.
        r_2 statement = r_2.d(count + 1, sql.toString());
        if (packageName == null) {
            statement.b0(1);
        } else {
            statement.C(1, packageName);
        }
        int index = 2;
        for (Integer type : (List<Integer>) types) {
            if (type == null) {
                statement.b0(index);
            } else {
                statement.E(index, type);
            }
            index++;
        }
        db.b();
        Cursor query = c_2.S(db, statement);
        try {
            int uidIdx = c_2.B(query, "uid");
            int packageIdx = c_2.B(query, "package_name");
            int typeIdx = c_2.B(query, "type");
            int timestampIdx = c_2.B(query, "timestamp");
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
            statement.j();
        }
    }

    @Override
    public final AppEventDto latestByPackageAndTypes(String packageName, List<Integer> types) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM app_event_table WHERE package_name == ? AND type IN (");
        int count = types.size();
        c_2.j(sql, count);
        // DESC with LIMIT 1 returns the newest matching event. Among equal timestamps, which row
        // is returned is not fixed.
        sql.append(") ORDER by timestamp DESC LIMIT 1");
        r_2 statement = r_2.d(count + 1, sql.toString());
        if (packageName == null) {
            statement.b0(1);
        } else {
            statement.C(1, packageName);
        }
        int index = 2;
        for (Integer type : types) {
            if (type == null) {
                statement.b0(index);
            } else {
                statement.E(index, type);
            }
            index++;
        }
        db.b();
        Cursor query = c_2.S(db, statement);
        // This stays null when no row matches.
        AppEventDto result = null;
        try {
            int uidIdx = c_2.B(query, "uid");
            int packageIdx = c_2.B(query, "package_name");
            int typeIdx = c_2.B(query, "type");
            int timestampIdx = c_2.B(query, "timestamp");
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
            statement.j();
        }
    }

    @Override
    public final ArrayList<AppEventDto> queryBeforeAndTypes(long timestamp, List types) {
        StringBuilder sql = new StringBuilder();
        // Only events strictly before the timestamp are selected. An event at exactly that time is
        // excluded.
        sql.append("SELECT * FROM app_event_table WHERE timestamp < ? AND type IN (");
        int count = types.size();
        c_2.j(sql, count);
        sql.append(") ORDER BY timestamp DESC");
        // The count is one for the timestamp plus one per type. The types start at index 2.
        r_2 statement = r_2.d(count + 1, sql.toString());
        statement.E(1, timestamp);
        int index = 2;
        for (Integer type : (List<Integer>) types) {
            if (type == null) {
                statement.b0(index);
            } else {
                statement.E(index, type);
            }
            index++;
        }
        db.b();
        Cursor query = c_2.S(db, statement);
        try {
            int uidIdx = c_2.B(query, "uid");
            int packageIdx = c_2.B(query, "package_name");
            int typeIdx = c_2.B(query, "type");
            int timestampIdx = c_2.B(query, "timestamp");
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
            statement.j();
        }
    }
}

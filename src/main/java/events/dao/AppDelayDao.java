package events.dao;

import t.p_2;
import t.t_2;

import w.f_2;

/**
 * The only operation empties app_delay, bracketed the same way as the event writes.
 */
public final class AppDelayDao implements DelayDao {

    private final p_2 db;
    private final t_2 deleteOldQuery;

    public AppDelayDao(p_2 db) {
        this.db = db;
        new AppDelayInsertAdapter(db, 0);
        new AppDelayDeleteAdapter(db, 1);
        new AppDelayUpdateAdapter(db, 1);
        deleteOldQuery = new AppDelayDeleteAllQuery(db);
    }

    @Override
    public final void deleteAll() {
        db.b();
        // The statement is handed back in finally after db.g(), even when execution throws.
        f_2 stmt = deleteOldQuery.b();
        db.c();
        try {
            stmt.N();
            db.t();
        } finally {
            db.g();
            deleteOldQuery.e(stmt);
        }
    }
}

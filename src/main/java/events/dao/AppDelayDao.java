/*
 * Empties the app_delay table through Room. The constructor builds the statements over the given
 * database, and deleteAll runs the shared delete-all statement inside a transaction off the main
 * thread.
 */
package events.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class AppDelayDao implements DelayDao {

    private final RoomDatabase db;
    private final SharedSQLiteStatement deleteOldQuery;

    public AppDelayDao(RoomDatabase db) {
        this.db = db;
        new AppDelayInsertAdapter(db, 0);
        new AppDelayDeleteAdapter(db, 1);
        new AppDelayUpdateAdapter(db, 1);
        deleteOldQuery = new AppDelayDeleteAllQuery(db);
    }

    @Override
    public final void deleteAll() {
        // Room's check throws when called on the main thread unless main-thread queries are
        // allowed, so deleteAll must run on a worker thread.
        db.assertNotMainThread();
        // The statement is handed back in finally after db.endTransaction(), even when execution
        // throws.
        SupportSQLiteStatement stmt = deleteOldQuery.acquire();
        db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            deleteOldQuery.release(stmt);
        }
    }
}

/*
 * Shared Room statement that removes every app_delay row; it takes no arguments, and AppDelayDao
 * acquires and releases it around each call.
 */
package events.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class AppDelayDeleteAllQuery extends SharedSQLiteStatement {

    @Override
    public final String createQuery() {
        return "DELETE FROM app_delay";
    }

    public AppDelayDeleteAllQuery(RoomDatabase db) {
        super(db);
    }
}

/*
 * Shared statement that removes every app_event_table row older than the bound cutoff; a row at
 * exactly the cutoff stays.
 */
package events.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class AppEventDeleteOldQuery extends SharedSQLiteStatement {

    @Override
    public final String createQuery() {
        return "DELETE FROM app_event_table WHERE timestamp < ?";
    }

    public AppEventDeleteOldQuery(RoomDatabase db) {
        super(db);
    }
}

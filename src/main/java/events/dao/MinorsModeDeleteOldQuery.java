/*
 * Shared statement that deletes minors_mode_event_table rows whose timestamp is strictly below the
 * bound cutoff; a row at exactly the cutoff stays.
 */
package events.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class MinorsModeDeleteOldQuery extends SharedSQLiteStatement {

    @Override
    public final String createQuery() {
        return "DELETE FROM minors_mode_event_table WHERE timestamp < ?";
    }

    public MinorsModeDeleteOldQuery(RoomDatabase db) {
        super(db);
    }
}

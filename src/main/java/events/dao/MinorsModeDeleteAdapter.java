/*
 * Gives Room the statement that deletes one minors_mode_event_table row by uid. The single
 * placeholder takes the uid, and Room reuses the compiled SQL.
 */
package events.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

final class MinorsModeDeleteAdapter extends EntityDeletionOrUpdateAdapter<Object> {

    @Override
    public final String createQuery() {
        return "DELETE FROM `minors_mode_event_table` WHERE `uid` = ?";
    }

    public MinorsModeDeleteAdapter(RoomDatabase db, int i) {
        super(db);
    }

    protected void bind(SupportSQLiteStatement statement, Object value) {
        throw new AbstractMethodError();
    }
}

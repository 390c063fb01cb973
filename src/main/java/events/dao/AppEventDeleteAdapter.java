/*
 * Gives Room the statement that deletes one app_event_table row by uid. The single placeholder is
 * the uid, and Room compiles the SQL once and reuses it.
 */
package events.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

final class AppEventDeleteAdapter extends EntityDeletionOrUpdateAdapter<Object> {

    @Override
    public final String createQuery() {
        return "DELETE FROM `app_event_table` WHERE `uid` = ?";
    }

    public AppEventDeleteAdapter(RoomDatabase db, int i) {
        super(db);
    }

    protected void bind(SupportSQLiteStatement statement, Object value) {
        throw new AbstractMethodError();
    }
}

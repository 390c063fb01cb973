/*
 * Gives Room the statement that deletes one app_delay row by id. Its single placeholder is the id,
 * and Room compiles the SQL once and reuses it for each delete.
 */
package events.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

final class AppDelayDeleteAdapter extends EntityDeletionOrUpdateAdapter<Object> {

    @Override
    public final String createQuery() {
        return "DELETE FROM `app_delay` WHERE `id` = ?";
    }

    public AppDelayDeleteAdapter(RoomDatabase db, int i) {
        super(db);
    }

    protected void bind(SupportSQLiteStatement statement, Object value) {
        throw new AbstractMethodError();
    }
}

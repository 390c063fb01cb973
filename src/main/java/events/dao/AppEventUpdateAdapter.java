/*
 * Gives Room the update that rewrites all four columns of the app_event_table row matched by uid.
 * The fifth placeholder is the uid in the WHERE clause.
 */
package events.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

final class AppEventUpdateAdapter extends EntityDeletionOrUpdateAdapter<Object> {

    @Override
    public final String createQuery() {
        return "UPDATE OR ABORT `app_event_table` SET `uid` = ?,`package_name` = ?,`type` = ?,`timestamp` = ? WHERE `uid` = ?";
    }

    public AppEventUpdateAdapter(RoomDatabase db, int i) {
        super(db);
    }

    protected void bind(SupportSQLiteStatement statement, Object value) {
        throw new AbstractMethodError();
    }
}

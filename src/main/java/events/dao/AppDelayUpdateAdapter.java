/*
 * Gives Room the update that rewrites all twelve app_delay columns of the row whose id matches.
 * There are thirteen placeholders, and the last one is the id in the WHERE clause. OR ABORT stops
 * the statement on a constraint clash.
 */
package events.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

final class AppDelayUpdateAdapter extends EntityDeletionOrUpdateAdapter<Object> {

    @Override
    public final String createQuery() {
        return "UPDATE OR ABORT `app_delay` SET `id` = ?,`client_id` = ?,`app_package` = ?,`app_name` = ?,`type` = ?,`data` = ?,`rounds` = ?,`delay_times` = ?,`delay_action_time_stamp` = ?,`delay_date` = ?,`delay_limit_type` = ?,`user_id` = ? WHERE `id` = ?";
    }

    public AppDelayUpdateAdapter(RoomDatabase db, int i) {
        super(db);
    }

    protected void bind(SupportSQLiteStatement statement, Object value) {
        throw new AbstractMethodError();
    }
}

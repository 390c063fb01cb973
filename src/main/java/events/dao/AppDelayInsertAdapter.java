/*
 * Gives Room the insert for one app_delay row across twelve columns. OR ABORT makes a constraint
 * clash abort the statement and raise an error.
 */
package events.dao;

import app.dto.AppLimitDelayDto;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

final class AppDelayInsertAdapter extends EntityInsertionAdapter<Object> {

    @Override
    public final String createQuery() {
        return "INSERT OR ABORT INTO `app_delay` (`id`,`client_id`,`app_package`,`app_name`,`type`,`data`,`rounds`,`delay_times`,`delay_action_time_stamp`,`delay_date`,`delay_limit_type`,`user_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object value) {
        // The cast throws ClassCastException for anything other than AppLimitDelayDto, and
        // getClass() throws NullPointerException on a null entity.
        AppLimitDelayDto entity = (AppLimitDelayDto) value;
        entity.getClass();
        // nullif(?, 0) turns this bound 0 into NULL, so the id column receives NULL.
        statement.bindLong(1, 0);
        statement.bindNull(2);
        statement.bindNull(3);
        statement.bindNull(4);
        statement.bindNull(5);
        statement.bindNull(6);
        statement.bindNull(7);
        statement.bindNull(8);
        statement.bindLong(9, 0);
        statement.bindNull(10);
        statement.bindNull(11);
        statement.bindLong(12, 0);
    }

    public AppDelayInsertAdapter(RoomDatabase db, int i) {
        super(db);
    }
}

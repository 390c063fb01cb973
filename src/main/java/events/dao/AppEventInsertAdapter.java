/*
 * Gives Room the four-column insert for app_event_table and binds each AppEventDto into it. OR
 * ABORT raises an error on a constraint clash, which AppEventDao.insertAll turns into a rollback
 * of the whole batch.
 */
package events.dao;

import app.dto.AppEventDto;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

final class AppEventInsertAdapter extends EntityInsertionAdapter<Object> {

    @Override
    public final String createQuery() {
        return "INSERT OR ABORT INTO `app_event_table` (`uid`,`package_name`,`type`,`timestamp`) VALUES (nullif(?, 0),?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object value) {
        AppEventDto entity = (AppEventDto) value;
        // uid passes through nullif(?, 0), so a uid of 0 is stored as NULL and any other value is
        // written as given.
        statement.bindLong(1, entity.getUid());
        if (entity.getPackageName() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, entity.getPackageName());
        }
        statement.bindLong(3, entity.getType());
        statement.bindLong(4, entity.getTimestamp());
    }

    public AppEventInsertAdapter(RoomDatabase db, int i) {
        super(db);
    }
}

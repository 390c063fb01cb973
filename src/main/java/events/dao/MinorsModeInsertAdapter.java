/*
 * Gives Room the four-column insert for minors_mode_event_table and binds each MinorsModeEventDto
 * into it. OR ABORT raises an error on a constraint clash, so the surrounding transaction is not
 * marked successful.
 */
package events.dao;

import app.dto.MinorsModeEventDto;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

final class MinorsModeInsertAdapter extends EntityInsertionAdapter<Object> {

    @Override
    public final String createQuery() {
        return "INSERT OR ABORT INTO `minors_mode_event_table` (`uid`,`type`,`minors_user_name`,`timestamp`) VALUES (nullif(?, 0),?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object value) {
        MinorsModeEventDto entity = (MinorsModeEventDto) value;
        // uid goes through nullif(?, 0), so a uid of 0 is stored as NULL and any other value is
        // written as given.
        statement.bindLong(1, entity.getUid());
        statement.bindLong(2, entity.getType());
        // A null user name binds SQL NULL instead of calling bindString.
        if (entity.getMinorsUserName() == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, entity.getMinorsUserName());
        }
        statement.bindLong(4, entity.getTimestamp());
    }

    public MinorsModeInsertAdapter(RoomDatabase db, int i) {
        super(db);
    }
}

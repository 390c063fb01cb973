package events.dao;

import app.dto.MinorsModeEventDto;

import t.d_2;
import t.p_2;

import w.f_2;

final class MinorsModeInsertAdapter extends d_2 {

    @Override
    public final String d() {
        // The binding order differs from the app event table: uid, type, minors_user_name,
        // timestamp. A uid of 0 is stored as NULL.
        return "INSERT OR ABORT INTO `minors_mode_event_table` (`uid`,`type`,`minors_user_name`,`timestamp`) VALUES (nullif(?, 0),?,?,?)";
    }

    @Override
    public final void f(f_2 statement, Object value) {
        MinorsModeEventDto entity = (MinorsModeEventDto) value;
        statement.E(1, entity.getUid());
        statement.E(2, entity.getType());
        if (entity.getMinorsUserName() == null) {
            statement.b0(3);
        } else {
            statement.C(3, entity.getMinorsUserName());
        }
        statement.E(4, entity.getTimestamp());
    }

    public MinorsModeInsertAdapter(p_2 db, int i) {
        super(db, i);
    }
}

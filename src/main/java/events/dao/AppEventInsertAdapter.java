package events.dao;

import app.dto.AppEventDto;

import t.d_2;
import t.p_2;

import w.f_2;

final class AppEventInsertAdapter extends d_2 {

    @Override
    public final String d() {
        // A uid of 0 is stored as NULL through nullif. The binding order is uid, package_name,
        // type, timestamp.
        return "INSERT OR ABORT INTO `app_event_table` (`uid`,`package_name`,`type`,`timestamp`) VALUES (nullif(?, 0),?,?,?)";
    }

    @Override
    public final void f(f_2 statement, Object value) {
        AppEventDto entity = (AppEventDto) value;
        statement.E(1, entity.getUid());
        if (entity.getPackageName() == null) {
            statement.b0(2);
        } else {
            statement.C(2, entity.getPackageName());
        }
        statement.E(3, entity.getType());
        statement.E(4, entity.getTimestamp());
    }

    public AppEventInsertAdapter(p_2 db, int i) {
        super(db, i);
    }
}

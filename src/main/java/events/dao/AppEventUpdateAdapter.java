package events.dao;

import t.d_2;
import t.p_2;

import w.f_2;

/**
 * All four columns are rewritten. The fifth bound value is the uid that selects the row.
 */
final class AppEventUpdateAdapter extends d_2 {

    @Override
    public final String d() {
        return "UPDATE OR ABORT `app_event_table` SET `uid` = ?,`package_name` = ?,`type` = ?,`timestamp` = ? WHERE `uid` = ?";
    }

    public AppEventUpdateAdapter(p_2 db, int i) {
        super(db, i);
    }

    protected void f(f_2 statement, Object value) {
        throw new AbstractMethodError();
    }
}

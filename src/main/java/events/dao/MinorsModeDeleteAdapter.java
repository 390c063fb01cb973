package events.dao;

import t.d_2;
import t.p_2;

import w.f_2;

/**
 * This statement removes rows whose uid equals the single bound value.
 */
final class MinorsModeDeleteAdapter extends d_2 {

    @Override
    public final String d() {
        return "DELETE FROM `minors_mode_event_table` WHERE `uid` = ?";
    }

    public MinorsModeDeleteAdapter(p_2 db, int i) {
        super(db, i);
    }

    protected void f(f_2 statement, Object value) {
        throw new AbstractMethodError();
    }
}

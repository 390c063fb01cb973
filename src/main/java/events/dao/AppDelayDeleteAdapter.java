package events.dao;

import t.d_2;
import t.p_2;

import w.f_2;

/**
 * Removes the app_delay row whose id equals the single bound value.
 */
final class AppDelayDeleteAdapter extends d_2 {

    @Override
    public final String d() {
        return "DELETE FROM `app_delay` WHERE `id` = ?";
    }

    public AppDelayDeleteAdapter(p_2 db, int i) {
        super(db, i);
    }

    protected void f(f_2 statement, Object value) {
        throw new AbstractMethodError();
    }
}

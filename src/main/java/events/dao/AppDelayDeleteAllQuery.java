package events.dao;

import t.p_2;
import t.t_2;

/**
 * Empties app_delay and takes no bound values. This is used by deleteAll.
 */
final class AppDelayDeleteAllQuery extends t_2 {

    @Override
    public final String d() {
        return "DELETE FROM app_delay";
    }

    public AppDelayDeleteAllQuery(p_2 db) {
        super(db);
    }
}

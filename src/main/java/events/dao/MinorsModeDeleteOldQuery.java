package events.dao;

import t.p_2;
import t.t_2;

/**
 * Removes events strictly older than bound value one. Equal timestamps are kept.
 */
final class MinorsModeDeleteOldQuery extends t_2 {

    @Override
    public final String d() {
        return "DELETE FROM minors_mode_event_table WHERE timestamp < ?";
    }

    public MinorsModeDeleteOldQuery(p_2 db) {
        super(db);
    }
}

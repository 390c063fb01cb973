package events.dao;

import t.d_2;
import t.p_2;

import w.f_2;

/**
 * All twelve columns are set. The thirteenth bound value is the id that selects the row.
 */
final class AppDelayUpdateAdapter extends d_2 {

    @Override
    public final String d() {
        return "UPDATE OR ABORT `app_delay` SET `id` = ?,`client_id` = ?,`app_package` = ?,`app_name` = ?,`type` = ?,`data` = ?,`rounds` = ?,`delay_times` = ?,`delay_action_time_stamp` = ?,`delay_date` = ?,`delay_limit_type` = ?,`user_id` = ? WHERE `id` = ?";
    }

    public AppDelayUpdateAdapter(p_2 db, int i) {
        super(db, i);
    }

    protected void f(f_2 statement, Object value) {
        throw new AbstractMethodError();
    }
}

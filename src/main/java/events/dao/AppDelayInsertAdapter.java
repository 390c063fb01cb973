package events.dao;

import app.dto.AppLimitDelayDto;

import t.d_2;
import t.p_2;

import w.f_2;

final class AppDelayInsertAdapter extends d_2 {

    @Override
    public final String d() {
        // There are twelve placeholders in column order. An id of 0 is stored as NULL through
        // nullif.
        return "INSERT OR ABORT INTO `app_delay` (`id`,`client_id`,`app_package`,`app_name`,`type`,`data`,`rounds`,`delay_times`,`delay_action_time_stamp`,`delay_date`,`delay_limit_type`,`user_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void f(f_2 statement, Object value) {
        AppLimitDelayDto entity = (AppLimitDelayDto) value;
        // This throws NullPointerException when value is null, before anything is bound.
        entity.getClass();
        statement.E(1, 0);
        statement.b0(2);
        statement.b0(3);
        statement.b0(4);
        statement.b0(5);
        statement.b0(6);
        statement.b0(7);
        statement.b0(8);
        statement.E(9, 0);
        statement.b0(10);
        statement.b0(11);
        statement.E(12, 0);
    }

    public AppDelayInsertAdapter(p_2 db, int i) {
        super(db, i);
    }
}

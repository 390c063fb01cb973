package com.coloros.remoteguardservice.db;

import android.content.Context;

import events.dao.AppDelayDao;
import events.dao.AppEventDao;
import dao.DelayDao;
import events.dao.EventDao;
import dao.MinorsEventDao;
import events.dao.MinorsModeEventDao;

import g5.j_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import t.i_2;
import t.p_2;
import t.q_2;

/**
 * Room database holding three tables. Schema creation, schema validation and lazy DAO creation
 * live here.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so the unlocked fast-path read in each getter sees a fully built DAO.
     */
    private volatile AppEventDao appEventDao;
    private volatile AppDelayDao appDelayDao;
    private volatile MinorsModeEventDao minorsModeEventDao;

    @Override
    protected final i_2 e() {
        HashMap hashMap = new HashMap(0);
        HashMap map = new HashMap(0);
        // Names the same three tables created below. Keep both lists in step when a table is added
        // or renamed.
        return new i_2(this, hashMap, map, "app_event_table", "minors_mode_event_table", "app_delay");
    }

    @Override
    protected final w.c_2 f(t.b_2 databaseConfiguration) {
        q_2.a_2 delegate = new q_2.a_2(1) {
            @Override
            public final void a(x.b_2 sqliteDatabase) {
                // The column declarations must match the expected columns in g() exactly, or
                // validation fails when the database opens.
                sqliteDatabase.A("CREATE TABLE IF NOT EXISTS `app_event_table` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL, `type` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL)");
                sqliteDatabase.A("CREATE TABLE IF NOT EXISTS `minors_mode_event_table` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `minors_user_name` TEXT, `timestamp` INTEGER NOT NULL)");
                sqliteDatabase.A("CREATE TABLE IF NOT EXISTS `app_delay` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `client_id` TEXT, `app_package` TEXT NOT NULL, `app_name` TEXT, `type` INTEGER, `data` INTEGER, `rounds` INTEGER, `delay_times` INTEGER, `delay_action_time_stamp` INTEGER NOT NULL, `delay_date` TEXT NOT NULL, `delay_limit_type` INTEGER, `user_id` INTEGER NOT NULL)");
                sqliteDatabase.A("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash string equals the first hash passed to the open helper further down.
                // Change both together.
                sqliteDatabase.A("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9c2f26be567fd327a29c9c77f34fee12')");
            }

            @Override
            public final void b(x.b_2 sqliteDatabase) {
                // All three tables are dropped before any callback runs, so callbacks see an empty
                // schema.
                sqliteDatabase.A("DROP TABLE IF EXISTS `app_event_table`");
                sqliteDatabase.A("DROP TABLE IF EXISTS `minors_mode_event_table`");
                sqliteDatabase.A("DROP TABLE IF EXISTS `app_delay`");
                // The callback list may be null. Entries are invoked in list order.
                if (AppDatabase_Impl.this.f != null) {
                    int size = AppDatabase_Impl.this.f.size();
                    for (int i = 0; i < size; i++) {
                        ((p_2.b_2) AppDatabase_Impl.this.f.get(i)).b(sqliteDatabase);
                    }
                }
            }

            @Override
            public final void c(x.b_2 sqliteDatabase) {
                if (AppDatabase_Impl.this.f != null) {
                    int size = AppDatabase_Impl.this.f.size();
                    for (int i = 0; i < size; i++) {
                        ((p_2.b_2) AppDatabase_Impl.this.f.get(i)).a(sqliteDatabase);
                    }
                }
            }

            @Override
            public final void d(x.b_2 sqliteDatabase) {
                // The database is stored before p() and the callbacks run, so they can reach it
                // through this instance.
                AppDatabase_Impl.this.a = sqliteDatabase;
                AppDatabase_Impl.this.p(sqliteDatabase);
                if (AppDatabase_Impl.this.f != null) {
                    int size = AppDatabase_Impl.this.f.size();
                    for (int i = 0; i < size; i++) {
                        ((p_2.b_2) AppDatabase_Impl.this.f.get(i)).c(sqliteDatabase);
                    }
                }
            }

            @Override
            public final void e() {
            }

            @Override
            public final void f(x.b_2 sqliteDatabase) {
                androidx.core.content.c_2.w(sqliteDatabase);
            }

            @Override
            public final q_2.b_2 g(x.b_2 sqliteDatabase) {
                // Expected columns for app_event_table. Each boolean follows the column's NOT NULL
                // in the CREATE statement, and only uid carries 1 in the fourth position.
                HashMap hashMap = new HashMap(4);
                hashMap.put("uid", new v.a_2.a_3("uid", "INTEGER", true, 1, null, 1));
                hashMap.put("package_name", new v.a_2.a_3("package_name", "TEXT", true, 0, null, 1));
                hashMap.put("type", new v.a_2.a_3("type", "INTEGER", true, 0, null, 1));
                hashMap.put("timestamp", new v.a_2.a_3("timestamp", "INTEGER", true, 0, null, 1));
                v.a_2 tableInfo = new v.a_2("app_event_table", hashMap, new HashSet(0), new HashSet(0));
                v.a_2 read = androidx.core.content.c_2.T(sqliteDatabase, "app_event_table");
                StringBuilder sb = new StringBuilder();
                // Validation stops at the first mismatching table and returns a failure naming the
                // table with its expected and found schema.
                if (!tableInfo.equals(read)) {
                    sb.append("app_event_table(com.coloros.remoteguardservice.db.dto.AppEventDto).\n Expected:\n");
                    sb.append(tableInfo);
                    sb.append("\n Found:\n");
                    sb.append(read);
                    return new q_2.b_2(sb.toString(), false);
                }
                HashMap hashMap2 = new HashMap(4);
                hashMap2.put("uid", new v.a_2.a_3("uid", "INTEGER", true, 1, null, 1));
                hashMap2.put("type", new v.a_2.a_3("type", "INTEGER", true, 0, null, 1));
                // Nullable here because minors_user_name has no NOT NULL in its CREATE statement.
                hashMap2.put("minors_user_name", new v.a_2.a_3("minors_user_name", "TEXT", false, 0, null, 1));
                hashMap2.put("timestamp", new v.a_2.a_3("timestamp", "INTEGER", true, 0, null, 1));
                v.a_2 tableInfo2 = new v.a_2("minors_mode_event_table", hashMap2, new HashSet(0), new HashSet(0));
                v.a_2 read2 = androidx.core.content.c_2.T(sqliteDatabase, "minors_mode_event_table");
                if (!tableInfo2.equals(read2)) {
                    sb.setLength(0);
                    sb.append("minors_mode_event_table(com.coloros.remoteguardservice.db.dto.MinorsModeEventDto).\n Expected:\n");
                    sb.append(tableInfo2);
                    sb.append("\n Found:\n");
                    sb.append(read2);
                    return new q_2.b_2(sb.toString(), false);
                }
                // Twelve columns, matching the app_delay CREATE statement. Only id, app_package,
                // delay_action_time_stamp, delay_date and user_id are non-null.
                HashMap hashMap3 = new HashMap(12);
                hashMap3.put("id", new v.a_2.a_3("id", "INTEGER", true, 1, null, 1));
                hashMap3.put("client_id", new v.a_2.a_3("client_id", "TEXT", false, 0, null, 1));
                hashMap3.put("app_package", new v.a_2.a_3("app_package", "TEXT", true, 0, null, 1));
                hashMap3.put("app_name", new v.a_2.a_3("app_name", "TEXT", false, 0, null, 1));
                hashMap3.put("type", new v.a_2.a_3("type", "INTEGER", false, 0, null, 1));
                hashMap3.put("data", new v.a_2.a_3("data", "INTEGER", false, 0, null, 1));
                hashMap3.put("rounds", new v.a_2.a_3("rounds", "INTEGER", false, 0, null, 1));
                hashMap3.put("delay_times", new v.a_2.a_3("delay_times", "INTEGER", false, 0, null, 1));
                hashMap3.put("delay_action_time_stamp", new v.a_2.a_3("delay_action_time_stamp", "INTEGER", true, 0, null, 1));
                hashMap3.put("delay_date", new v.a_2.a_3("delay_date", "TEXT", true, 0, null, 1));
                hashMap3.put("delay_limit_type", new v.a_2.a_3("delay_limit_type", "INTEGER", false, 0, null, 1));
                hashMap3.put("user_id", new v.a_2.a_3("user_id", "INTEGER", true, 0, null, 1));
                v.a_2 tableInfo3 = new v.a_2("app_delay", hashMap3, new HashSet(0), new HashSet(0));
                v.a_2 read3 = androidx.core.content.c_2.T(sqliteDatabase, "app_delay");
                if (!tableInfo3.equals(read3)) {
                    sb.setLength(0);
                    sb.append("app_delay(com.coloros.remoteguardservice.db.dto.AppLimitDelayDto).\n Expected:\n");
                    sb.append(tableInfo3);
                    sb.append("\n Found:\n");
                    sb.append(read3);
                    return new q_2.b_2(sb.toString(), false);
                }
                // Success is reported only after all three tables match.
                return new q_2.b_2(null, true);
            }
        };
        // The first string must equal the hash inserted into room_master_table.
        q_2 openHelper = new q_2(databaseConfiguration, delegate, "9c2f26be567fd327a29c9c77f34fee12", "d01a4b5be7fab0fa2aa1d31314c287ed");
        Context context = databaseConfiguration.a;
        j_2.f("context", context);
        w.c_2.b_2.a_2 builder = new w.c_2.b_2.a_2(context);
        builder.d(databaseConfiguration.b);
        builder.c(openHelper);
        w.c_2.b_2 configuration = builder.b();
        return databaseConfiguration.c.b(configuration);
    }

    @Override
    public final List h(LinkedHashMap linkedHashMap) {
        // Always returns an empty list, whatever map is passed.
        return Arrays.asList(new u.a_2[0]);
    }

    @Override
    public final Set<Class<? extends androidx.core.content.c_2>> l() {
        return new HashSet<>();
    }

    @Override
    protected final Map<Class<?>, List<Class<?>>> m() {
        HashMap hashMap = new HashMap();
        // Each DAO type maps to an empty list.
        hashMap.put(EventDao.class, Collections.emptyList());
        hashMap.put(MinorsEventDao.class, Collections.emptyList());
        hashMap.put(DelayDao.class, Collections.emptyList());
        return hashMap;
    }

    /**
     * Double-checked locking on this gives at most one AppEventDao per database instance. The lock
     * is shared with the other DAO getters.
     */
    @Override
    public final EventDao getUsageDao() {
        AppEventDao appEventDao;
        if (this.appEventDao != null) {
            return this.appEventDao;
        }
        synchronized (this) {
            if (this.appEventDao == null) {
                this.appEventDao = new AppEventDao(this);
            }
            appEventDao = this.appEventDao;
        }
        return appEventDao;
    }

    /**
     * Returns the AppDelayDao, with the same double-checked locking as getUsageDao.
     */
    @Override
    public final DelayDao getSettingDao() {
        AppDelayDao appDelayDao2;
        if (this.appDelayDao != null) {
            return this.appDelayDao;
        }
        synchronized (this) {
            if (this.appDelayDao == null) {
                this.appDelayDao = new AppDelayDao(this);
            }
            appDelayDao2 = this.appDelayDao;
        }
        return appDelayDao2;
    }

    /**
     * Returns the MinorsModeEventDao, with the same double-checked locking as getUsageDao.
     */
    @Override
    public final MinorsEventDao getMinorsEventDao() {
        MinorsModeEventDao minorsModeEventDao2;
        if (this.minorsModeEventDao != null) {
            return this.minorsModeEventDao;
        }
        synchronized (this) {
            if (this.minorsModeEventDao == null) {
                this.minorsModeEventDao = new MinorsModeEventDao(this);
            }
            minorsModeEventDao2 = this.minorsModeEventDao;
        }
        return minorsModeEventDao2;
    }
}

/*
 * Room database implementation for three tables: app_event_table, minors_mode_event_table and
 * app_delay. createOpenHelper wraps a schema-version-1 delegate in a RoomOpenHelper. That helper
 * creates, drops and validates these tables and stores an identity hash in room_master_table. On
 * open, RoomOpenHelper checks that stored hash against the identity hash passed to its
 * constructor. The DAO getters each build their DAO lazily, once, through double-checked locking
 * on a volatile field. clearAllTables empties all three tables inside one transaction.
 */
package com.coloros.remoteguardservice.db;

import android.content.Context;

import events.dao.AppDelayDao;
import events.dao.AppEventDao;
import events.dao.DelayDao;
import events.dao.EventDao;
import events.dao.MinorsModeDao;
import events.dao.MinorsModeEventDao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Each DAO field stays null until its getter first runs, and volatile lets the unlocked
     * fast-path read see a fully constructed DAO.
     */
    private volatile AppEventDao appEventDao;
    private volatile AppDelayDao appDelayDao;
    private volatile MinorsModeEventDao minorsModeEventDao;

    @Override
    protected final InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean there are no shadow tables and no view-to-table mappings, and
        // the three names are the tables whose changes the tracker reports.
        HashMap hashMap = new HashMap(0);
        HashMap map = new HashMap(0);
        return new InvalidationTracker(this, hashMap, map, "app_event_table", "minors_mode_event_table", "app_delay");
    }

    @Override
    protected final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // The 1 is the schema version that RoomOpenHelper compares with the version stored in the
        // database file.
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
            @Override
            public final void createAllTables(SupportSQLiteDatabase sqliteDatabase) {
                // The column declarations must match the expected columns in onValidateSchema
                // exactly, or validation fails when the database opens.
                sqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `app_event_table` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL, `type` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL)");
                // minors_user_name is the only column of this table without NOT NULL, matching the
                // false nullability flag in onValidateSchema.
                sqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `minors_mode_event_table` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `minors_user_name` TEXT, `timestamp` INTEGER NOT NULL)");
                // In app_delay only id, app_package, delay_action_time_stamp, delay_date and
                // user_id are NOT NULL, and the rest may hold null.
                sqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `app_delay` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `client_id` TEXT, `app_package` TEXT NOT NULL, `app_name` TEXT, `type` INTEGER, `data` INTEGER, `rounds` INTEGER, `delay_times` INTEGER, `delay_action_time_stamp` INTEGER NOT NULL, `delay_date` TEXT NOT NULL, `delay_limit_type` INTEGER, `user_id` INTEGER NOT NULL)");
                // room_master_table holds a single row with id 42, whose identity_hash must equal
                // the first hash given to RoomOpenHelper below, or opening fails.
                sqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                sqliteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9c2f26be567fd327a29c9c77f34fee12')");
            }

            @Override
            public final void dropAllTables(SupportSQLiteDatabase sqliteDatabase) {
                sqliteDatabase.execSQL("DROP TABLE IF EXISTS `app_event_table`");
                sqliteDatabase.execSQL("DROP TABLE IF EXISTS `minors_mode_event_table`");
                sqliteDatabase.execSQL("DROP TABLE IF EXISTS `app_delay`");
                // After the tables are dropped, each registered callback is told about the
                // destructive migration, and a null callback list is skipped.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(sqliteDatabase);
                    }
                }
            }

            @Override
            public final void onCreate(SupportSQLiteDatabase sqliteDatabase) {
                // Callbacks run only when the database file is first created, not on every open.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onCreate(sqliteDatabase);
                    }
                }
            }

            @Override
            public final void onOpen(SupportSQLiteDatabase sqliteDatabase) {
                // The database is stored before internalInitInvalidationTracker and the callbacks
                // run, so they can reach it through this instance.
                AppDatabase_Impl.this.mDatabase = sqliteDatabase;
                // This sets up the invalidation tracker on the newly opened database, so observers
                // of the three tables receive change notifications.
                AppDatabase_Impl.this.internalInitInvalidationTracker(sqliteDatabase);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onOpen(sqliteDatabase);
                    }
                }
            }

            // Nothing has to be restored after a migration.
            @Override
            public final void onPostMigrate(SupportSQLiteDatabase sqliteDatabase) {
            }

            @Override
            public final void onPreMigrate(SupportSQLiteDatabase sqliteDatabase) {
                // FTS sync triggers are removed before migrating so that migration steps can alter
                // tables without stale triggers firing.
                DBUtil.dropFtsSyncTriggers(sqliteDatabase);
            }

            @Override
            public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase sqliteDatabase) {
                // Column arguments are the name, the SQL type, the not-null flag and the primary
                // key position, where uid is key column 1 and 0 means the column is not part of
                // the key; the capacity 4 equals the number of columns.
                HashMap hashMap = new HashMap(4);
                hashMap.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
                hashMap.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 0, null, 1));
                hashMap.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                hashMap.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
                // The empty sets declare no foreign keys and no indices, so an index found in the
                // real table also makes equals fail.
                TableInfo tableInfo = new TableInfo("app_event_table", hashMap, new HashSet(0), new HashSet(0));
                TableInfo read = TableInfo.read(sqliteDatabase, "app_event_table");
                // One builder is shared across the three checks and is cleared with setLength(0)
                // before it is reused.
                StringBuilder sb = new StringBuilder();
                // The first table whose actual layout differs ends validation, and the message
                // shows both the expected and the found layout.
                if (!tableInfo.equals(read)) {
                    sb.append("app_event_table(com.coloros.remoteguardservice.db.dto.AppEventDto).\n Expected:\n");
                    sb.append(tableInfo);
                    sb.append("\n Found:\n");
                    sb.append(read);
                    return new RoomOpenHelper.ValidationResult(false, sb.toString());
                }
                HashMap hashMap2 = new HashMap(4);
                hashMap2.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
                hashMap2.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                // false marks minors_user_name as nullable, matching the TEXT column created
                // without NOT NULL.
                hashMap2.put("minors_user_name", new TableInfo.Column("minors_user_name", "TEXT", false, 0, null, 1));
                hashMap2.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
                TableInfo tableInfo2 = new TableInfo("minors_mode_event_table", hashMap2, new HashSet(0), new HashSet(0));
                TableInfo read2 = TableInfo.read(sqliteDatabase, "minors_mode_event_table");
                if (!tableInfo2.equals(read2)) {
                    sb.setLength(0);
                    sb.append("minors_mode_event_table(com.coloros.remoteguardservice.db.dto.MinorsModeEventDto).\n Expected:\n");
                    sb.append(tableInfo2);
                    sb.append("\n Found:\n");
                    sb.append(read2);
                    return new RoomOpenHelper.ValidationResult(false, sb.toString());
                }
                // Capacity 12 matches the twelve columns of app_delay.
                HashMap hashMap3 = new HashMap(12);
                hashMap3.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap3.put("client_id", new TableInfo.Column("client_id", "TEXT", false, 0, null, 1));
                hashMap3.put("app_package", new TableInfo.Column("app_package", "TEXT", true, 0, null, 1));
                hashMap3.put("app_name", new TableInfo.Column("app_name", "TEXT", false, 0, null, 1));
                // type is nullable in app_delay, unlike the type column of the other two tables.
                hashMap3.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, 1));
                hashMap3.put("data", new TableInfo.Column("data", "INTEGER", false, 0, null, 1));
                hashMap3.put("rounds", new TableInfo.Column("rounds", "INTEGER", false, 0, null, 1));
                hashMap3.put("delay_times", new TableInfo.Column("delay_times", "INTEGER", false, 0, null, 1));
                hashMap3.put("delay_action_time_stamp", new TableInfo.Column("delay_action_time_stamp", "INTEGER", true, 0, null, 1));
                hashMap3.put("delay_date", new TableInfo.Column("delay_date", "TEXT", true, 0, null, 1));
                hashMap3.put("delay_limit_type", new TableInfo.Column("delay_limit_type", "INTEGER", false, 0, null, 1));
                hashMap3.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, 1));
                TableInfo tableInfo3 = new TableInfo("app_delay", hashMap3, new HashSet(0), new HashSet(0));
                TableInfo read3 = TableInfo.read(sqliteDatabase, "app_delay");
                if (!tableInfo3.equals(read3)) {
                    sb.setLength(0);
                    sb.append("app_delay(com.coloros.remoteguardservice.db.dto.AppLimitDelayDto).\n Expected:\n");
                    sb.append(tableInfo3);
                    sb.append("\n Found:\n");
                    sb.append(read3);
                    return new RoomOpenHelper.ValidationResult(false, sb.toString());
                }
                // Only reached when all three tables match their expected layout exactly.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        // The first hash is the identity hash checked against room_master_table, and the second is
        // an older-format hash accepted for databases written before that check.
        RoomOpenHelper openHelper = new RoomOpenHelper(databaseConfiguration, delegate, "9c2f26be567fd327a29c9c77f34fee12", "d01a4b5be7fab0fa2aa1d31314c287ed");
        Context context = databaseConfiguration.context;
        // Fails with an exception here if the configuration carries a null context.
        Intrinsics.checkNotNullParameter(context, "context");
        SupportSQLiteOpenHelper.Configuration.Builder builder = new SupportSQLiteOpenHelper.Configuration.Builder(context);
        builder.name(databaseConfiguration.name);
        builder.callback(openHelper);
        SupportSQLiteOpenHelper.Configuration configuration = builder.build();
        // The factory in the configuration decides which concrete SQLite helper is returned, and
        // RoomOpenHelper is set as its callback for create, upgrade and open events.
        return databaseConfiguration.sqliteOpenHelperFactory.create(configuration);
    }

    @Override
    public final void clearAllTables() {
        // Throws when called on the main thread, unless the database was built to allow
        // main-thread queries.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // The deletes share one transaction, so endTransaction in finally rolls back all three
            // if any delete throws before setTransactionSuccessful.
            beginTransaction();
            db.execSQL("DELETE FROM `app_event_table`");
            db.execSQL("DELETE FROM `minors_mode_event_table`");
            db.execSQL("DELETE FROM `app_delay`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public final List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No automatic migrations are declared, whatever specs are passed in.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    protected final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Keyed by each DAO interface, and every empty list means that DAO needs no type
        // converters.
        HashMap hashMap = new HashMap();
        hashMap.put(EventDao.class, Collections.emptyList());
        hashMap.put(MinorsModeDao.class, Collections.emptyList());
        hashMap.put(DelayDao.class, Collections.emptyList());
        return hashMap;
    }

    /**
     * Returns an AppEventDao through the EventDao interface, and a second check inside the lock
     * keeps two threads from each creating one.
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
     * Same double-checked creation as getUsageDao, building an AppDelayDao that is returned as a
     * DelayDao.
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
     * Same double-checked creation, building a MinorsModeEventDao that is returned as a
     * MinorsModeDao.
     */
    @Override
    public final MinorsModeDao getMinorsEventDao() {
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

package db.cursor;

import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

/**
 * The open helper's wrapped-database bookkeeping: one wrapper per framework database.
 */
public final class WrappedDb {

    /** Holds the wrapper made for the helper's database, if any. */
    public static final class RefHolder {
        public FrameworkSQLiteDatabase db;

        public RefHolder(FrameworkSQLiteDatabase db) {
            this.db = db;
        }
    }

    public static final class OpenHelper {
        public static final class Companion {
            /**
             * The wrapper held by refHolder when it wraps this same database, else a new wrapper,
             * which refHolder then holds.
             */
            public static FrameworkSQLiteDatabase getWrappedDb(RefHolder refHolder, SQLiteDatabase sqLiteDatabase) {
                FrameworkSQLiteDatabase dbRef = refHolder.db;
                if (dbRef != null && dbRef.isDelegate(sqLiteDatabase)) {
                    return dbRef;
                }
                FrameworkSQLiteDatabase wrapped = new FrameworkSQLiteDatabase(sqLiteDatabase);
                refHolder.db = wrapped;
                return wrapped;
            }
        }
    }
}

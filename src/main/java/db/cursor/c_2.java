package db.cursor;

import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

/**
 * The open helper's wrapped-database bookkeeping: one wrapper per framework database.
 */
public final class c_2 {

    /** Holds the wrapper made for the helper's database, if any. */
    public static final class a_2 {
        public FrameworkSQLiteDatabase db;

        public a_2(FrameworkSQLiteDatabase db) {
            this.db = db;
        }
    }

    public static final class b_2 {
        public static int k;

        public static final class c_3 {
            /**
             * The wrapper held by refHolder when it wraps this same database, else a new wrapper,
             * which refHolder then holds.
             */
            public static FrameworkSQLiteDatabase a(a_2 refHolder, SQLiteDatabase sqLiteDatabase) {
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

package db.cursor;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import f5.r_2;

import g5.j_2;

import t.o_2;

/**
 * One factory type with two roles. The kind value decides which type tmp is cast to.
 */
public final class SwitchCursorFactory implements SQLiteDatabase.CursorFactory {

    public final int kind;
    public final Object tmp;

    public SwitchCursorFactory(int kind, Object tmp) {
        this.kind = kind;
        this.tmp = tmp;
    }

    @Override
    public final Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String sql,
            SQLiteQuery query) {
        int kind = this.kind;
        Object tmp = this.tmp;
        // kind 0 binds the wrapped query first; any other kind delegates to the wrapped function
        switch (kind) {
            case 0:
                // tmp must match kind: kind 0 casts it to w.e_2 and other kinds cast it to r_2. A
                // mismatch throws ClassCastException.
                w.e_2 boundQuery = (w.e_2) tmp;
                j_2.f("$query", boundQuery);
                j_2.c(query);
                boundQuery.a(new o_2(query));
                // The cursor is built only after the query has been handed to boundQuery.
                return new SQLiteCursor(driver, sql, query);
            default:
                r_2 factory = (r_2) tmp;
                j_2.f("$tmp0", factory);
                return factory.a(database, driver, sql, query);
        }
    }
}

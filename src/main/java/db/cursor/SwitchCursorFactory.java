package db.cursor;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.framework.FrameworkSQLiteProgram;

import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;

/**
 * One factory type with two roles. The kind value decides which type delegate is cast to.
 */
public final class SwitchCursorFactory implements SQLiteDatabase.CursorFactory {

    public final int kind;
    public final Object delegate;

    public SwitchCursorFactory(int kind, Object delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public final Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String sql,
            SQLiteQuery query) {
        // kind 0 binds the wrapped query first; any other kind delegates to the wrapped function
        switch (kind) {
            case 0:
                // delegate must match kind: kind 0 casts it to SupportSQLiteQuery and other kinds cast it to Function4. A
                // mismatch throws ClassCastException.
                SupportSQLiteQuery boundQuery = (SupportSQLiteQuery) delegate;
                Intrinsics.checkNotNullParameter(boundQuery, "$query");
                Intrinsics.checkNotNull(query);
                boundQuery.bindTo(new FrameworkSQLiteProgram(query));
                // The cursor is built only after the query has been handed to boundQuery.
                return new SQLiteCursor(driver, sql, query);
            default:
                Function4 factory = (Function4) delegate;
                Intrinsics.checkNotNullParameter(factory, "factory");
                return (Cursor) factory.invoke(database, driver, sql, query);
        }
    }
}

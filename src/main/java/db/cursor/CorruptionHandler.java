/*
 * Passes SQLite corruption reports on to a SupportSQLiteOpenHelper.Callback. When the framework
 * reports a corrupt database, onCorruption wraps the raw database together with the shared dbRef
 * holder and hands that wrapper to the callback.
 */
package db.cursor;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import kotlin.jvm.internal.Intrinsics;

public final class CorruptionHandler implements DatabaseErrorHandler {

    public final SupportSQLiteOpenHelper.Callback callback;
    public final WrappedDb.RefHolder dbRef;

    public CorruptionHandler(SupportSQLiteOpenHelper.Callback callback, WrappedDb.RefHolder dbRef) {
        this.callback = callback;
        this.dbRef = dbRef;
    }

    @Override
    public final void onCorruption(SQLiteDatabase database) {
        // These checks throw NullPointerException before the callback is reached if either field
        // or the database is null.
        Intrinsics.checkNotNullParameter(callback, "$callback");
        WrappedDb.RefHolder dbRef = this.dbRef;
        Intrinsics.checkNotNullParameter(dbRef, "$dbRef");
        Intrinsics.checkNotNullExpressionValue(database, "dbObj");
        callback.onCorruption(WrappedDb.OpenHelper.Companion.getWrappedDb(dbRef, database));
    }
}

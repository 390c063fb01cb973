package db.cursor;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import kotlin.jvm.internal.Intrinsics;

import db.cursor.c_2;

/**
 * Called for a corrupted database. The database is combined with dbRef before it is passed on.
 */
public final class CorruptionHandler implements DatabaseErrorHandler {

    public final SupportSQLiteOpenHelper.Callback callback;
    public final c_2.a_2 dbRef;

    public CorruptionHandler(SupportSQLiteOpenHelper.Callback callback, c_2.a_2 dbRef) {
        this.callback = callback;
        this.dbRef = dbRef;
    }

    @Override
    public final void onCorruption(SQLiteDatabase database) {
        Intrinsics.checkNotNullParameter(callback, "$callback");
        c_2.a_2 dbRef = this.dbRef;
        Intrinsics.checkNotNullParameter(dbRef, "$dbRef");
        int i = c_2.b_2.k;
        Intrinsics.checkNotNullExpressionValue(database, "dbObj");
        callback.onCorruption(c_2.b_2.c_3.a(dbRef, database));
    }
}

package db.cursor;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import g5.j_2;

import db.cursor.c_2;

/**
 * Called for a corrupted database. The database is combined with dbRef before it is passed on.
 */
public final class CorruptionHandler implements DatabaseErrorHandler {

    public final w.c_2.a_2 callback;
    public final c_2.a_2 dbRef;

    public CorruptionHandler(w.c_2.a_2 callback, c_2.a_2 dbRef) {
        this.callback = callback;
        this.dbRef = dbRef;
    }

    @Override
    public final void onCorruption(SQLiteDatabase database) {
        j_2.f("$callback", callback);
        c_2.a_2 dbRef = this.dbRef;
        j_2.f("$dbRef", dbRef);
        int i = c_2.b_2.k;
        j_2.e("dbObj", database);
        w.c_2.a_2.c(c_2.b_2.c_3.a(dbRef, database));
    }
}

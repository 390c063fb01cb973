package androidx.work.impl

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * 8 to 9 migration.
 */
object Migration8To9 : Migration(8, 9) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Existing rows get 0, so they do not run in the foreground.
        db.execSQL("ALTER TABLE workspec" + " ADD COLUMN `run_in_foreground` INTEGER NOT NULL DEFAULT 0")
    }
}

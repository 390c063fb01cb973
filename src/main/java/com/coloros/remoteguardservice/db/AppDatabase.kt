/*
 * Room database that exposes three DAOs and defines one migration from schema 1 to 2.
 */
package com.coloros.remoteguardservice.db

import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import events.dao.MinorsModeDao
import events.dao.EventDao
import events.dao.DelayDao
import app.apkinfo.Logger

abstract class AppDatabase : RoomDatabase() {

    abstract val usageDao: EventDao
    abstract val settingDao: DelayDao

    /**
     * Typed as MinorsModeDao, the same type MinorsModeEventManager stores events through.
     */
    abstract val minorsEventDao: MinorsModeDao

    companion object {
        private const val TAG = "AppDatabase"

        /**
         * The migration runs no SQL and only logs. runCatching logs any exception instead of
         * rethrowing it, so Room never sees a failure from this step.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                runCatching {
                    Logger.d(TAG, "Migration 1->2 started")
                    Logger.d(TAG, "Migration 1->2 completed successfully")
                }.onFailure { error ->
                    Logger.e(TAG, "Migration 1->2 failed: ${error.message}", error)
                }
            }
        }
    }

}

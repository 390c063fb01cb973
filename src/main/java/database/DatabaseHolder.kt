package database

import android.content.Context
import androidx.room.Room
import com.coloros.remoteguardservice.db.AppDatabase

/**
 * Opens the app's Room database once and holds it for the stores that DaoProvider hands out.
 */
class DatabaseHolder private constructor(private val context: Context) {

    val database: AppDatabase by lazy {
        Room.databaseBuilder(context, AppDatabase::class.java, DB_NAME)
            .addMigrations(AppDatabase.MIGRATION_1_2)
            .build()
    }

    /** Opens the database file, creating or validating its tables. */
    fun init() {
        database.openHelper.writableDatabase
    }

    object Instance {
        @Volatile
        private var holder: DatabaseHolder? = null

        @JvmStatic
        fun get(context: Context): DatabaseHolder = holder ?: synchronized(this) {
            holder ?: DatabaseHolder(context.applicationContext).also { holder = it }
        }

        /** The holder that the app's start created through [get]. */
        fun get(): DatabaseHolder = checkNotNull(holder) { "DatabaseHolder is not initialised" }
    }

    companion object {
        const val DB_NAME = "remote_guard_service.db"
    }
}

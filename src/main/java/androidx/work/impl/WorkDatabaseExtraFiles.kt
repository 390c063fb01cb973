package androidx.work.impl

import androidx.work.Logger

/**
 * Holds the log tag and the suffixes of the database's extra files.
 */
object WorkDatabaseExtraFiles {

    private val tag: String = Logger.tagWithPrefix("WrkDbPathHelper")
    /**
     * SQLite's side files sit next to the database file and share its name.
     */
    private val extraFileSuffixes = arrayOf("-journal", "-shm", "-wal")

    /**
     * Returns the array itself, so changes by a caller change it here too.
     */
    @JvmStatic
    fun getExtraFileSuffixes(): Array<String> = extraFileSuffixes

    @JvmStatic
    fun getTag(): String = tag
}

package androidx.work.impl

import androidx.work.Logger

/**
 * Holds the log tag and the suffixes of the database's extra files.
 */
object y_2 {

    private val a: String = Logger.tagWithPrefix("WrkDbPathHelper")
    /**
     * SQLite's side files sit next to the database file and share its name.
     */
    private val b = arrayOf("-journal", "-shm", "-wal")

    /**
     * Returns the array itself, so changes by a caller change it here too.
     */
    @JvmStatic
    fun a(): Array<String> = b

    @JvmStatic
    fun b(): String = a
}

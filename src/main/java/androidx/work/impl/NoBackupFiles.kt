package androidx.work.impl

import android.content.Context
import java.io.File

/**
 * Exposes the directory for files that are not backed up.
 */
object NoBackupFiles {

    /**
     * Equivalent to [Context.getNoBackupFilesDir].
     *
     * @param context A valid [Context]
     * @return [File] of the directory files to not be included in OS backups.
     */
    fun getNoBackupFilesDir(context: Context): File {
        // Files here are left out of the platform's automatic backups.
        return context.noBackupFilesDir
    }
}

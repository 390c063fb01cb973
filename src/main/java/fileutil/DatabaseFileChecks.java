package fileutil;

import androidx.work.impl.WorkDatabaseExtraFiles;

import java.io.File;

/**
 * File checks for a database's files: the database file itself and SQLite's side files next to it.
 */
public final class DatabaseFileChecks {

    /** A file whose name ends with none of the side-file suffixes. */
    public static boolean acceptPrimary(File file) {
        return file.isFile() && !acceptSecondary(file);
    }

    /** A journal, shared-memory or write-ahead-log file. */
    public static boolean acceptSecondary(File file) {
        for (String suffix : WorkDatabaseExtraFiles.getExtraFileSuffixes()) {
            if (file.getName().endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}

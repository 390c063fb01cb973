package fileutil;

import java.io.File;
import java.io.FileFilter;

/**
 * File filter whose check is chosen by the mode given at construction and never changes.
 */
public final class FileFilterAdapter implements FileFilter {
    public final int mode;

    public FileFilterAdapter(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean accept(File file) {
        // mode 0 uses the primary check, any other mode the secondary one
        switch (mode) {
            case 0:
                return DatabaseFileChecks.acceptPrimary(file);
            // Any non-zero mode, including a negative one, uses the secondary check.
            default:
                return DatabaseFileChecks.acceptSecondary(file);
        }
    }
}

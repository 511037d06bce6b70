package unnamed;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

/**
 * Copies single files, replacing the target.
 */
public final class FileCopier {

    private FileCopier() {
    }

    /**
     * @return false when the source is missing or the copy failed; the failure is logged
     */
    public static boolean copyFile(File source, File target) {
        if (!source.isFile()) {
            Logs.warn(FileCopier.class, "No file to copy: ", source);
            return false;
        }
        try {
            Files.copy(source, target);
            return true;
        } catch (IOException e) {
            Logs.error(FileCopier.class, e, "Copy failed: ", source, " to ", target);
            return false;
        }
    }
}

package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads one entry of an open zip archive, and may close the archive along with itself.
 */
public class ZipEntryInputStream extends FilterInputStream {

    private final ZipFile zipFile;
    private final boolean closeArchive;

    public ZipEntryInputStream(ZipFile zipFile, ZipEntry entry, boolean closeArchive) throws IOException {
        super(zipFile.getInputStream(entry));
        this.zipFile = zipFile;
        this.closeArchive = closeArchive;
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            if (closeArchive) {
                zipFile.close();
            }
        }
    }
}

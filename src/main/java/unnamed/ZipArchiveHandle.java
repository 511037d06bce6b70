/*
 * Buffers everything written into a temporary file in the app's cache folder. On the first close
 * it rebuilds the archive named by the uri's authority into a second temporary file: every
 * existing entry is copied except the target, and in remove mode the target's children are skipped
 * too. The new entry is then appended, unless in remove mode. The rebuilt file is streamed to the
 * archive's node from the manager, and both temporary files are deleted whether or not that
 * succeeds. Callers write first and then close; later closes do nothing.
 */
package unnamed;

import android.net.Uri;

import com.google.common.base.Strings;
import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Changes one entry of a zip archive. The uri's authority names the archive. Bytes written here
 * are kept aside; on close the archive is written anew with them as the entry's content. When the
 * uri's own path is empty (it names the archive itself) the entry and everything below it are
 * removed instead. An entry name ending in '/' is a folder.
 */
public class ZipArchiveHandle extends OutputStream {

    private final FileSystemManager manager;
    private final Uri archiveUri;
    private final String entryName;
    private final boolean remove;
    private final ProgressListener listener;
    private final File data;
    private final OutputStream dataOut;
    private boolean closed;

    public ZipArchiveHandle(FileSystemManager manager, Uri uri, String entryPath, ProgressListener listener) {
        this.manager = manager;
        // The authority carries the archive's whole uri as text, so it is parsed back into a Uri
        // of its own.
        this.archiveUri = Uri.parse(uri.getAuthority());
        // Names read from a zip carry no leading slash, so "/docs/a.txt" becomes "docs/a.txt" to
        // match them in writeArchive.
        this.entryName = entryPath.startsWith("/") ? entryPath.substring(1) : entryPath;
        // Remove mode is decided by the uri's own path, not by entryPath: a null or empty path
        // means removal.
        this.remove = Strings.isNullOrEmpty(uri.getPath());
        this.listener = listener;
        try {
            // Both write overloads forward straight to this file, so the content is on disk rather
            // than in memory when close rebuilds the archive.
            this.data = File.createTempFile("zipentry", ".tmp", ASTRO.getContext().getCacheDir());
            this.dataOut = new FileOutputStream(data);
        } catch (IOException e) {
            // The constructor declares no checked exception, so a failure to create the buffer
            // file surfaces unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void write(int b) throws IOException {
        dataOut.write(b);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        dataOut.write(buffer, offset, count);
    }

    @Override
    public void close() throws IOException {
        // Without this flag a second close would rebuild and upload the archive again from a
        // buffer file that is already deleted.
        if (closed) {
            return;
        }
        closed = true;
        // Closing first flushes every written byte to disk before writeArchive reads the buffer
        // file back.
        dataOut.close();
        File rebuilt = File.createTempFile("archive", ".zip", ASTRO.getContext().getCacheDir());
        try {
            // An entryPath of "" or "/" is refused before any archive is read; the finally block
            // below still deletes both temporary files.
            if (entryName.isEmpty()) {
                throw new IOException("No entry named in " + archiveUri);
            }
            writeArchive(rebuilt);
            FileNode archive = manager.getNode(archiveUri);
            InputStream in = new FileInputStream(rebuilt);
            OutputStream out = null;
            try {
                out = archive.openOutputStream(rebuilt.length());
            } finally {
                if (out == null) {
                    in.close();
                }
            }
            FileUtils.copyStream(in, out, null, listener, rebuilt.length());
        } finally {
            rebuilt.delete();
            data.delete();
        }
    }

    /** Copies the entries that stay, then adds the written one. */
    private void writeArchive(File target) throws IOException {
        // One trailing slash is dropped so that either form matches: entryName "docs/" gives bare
        // "docs", which skips "docs" and "docs/". In remove mode it also skips "docs/a.txt".
        String bare = entryName.endsWith("/") ? entryName.substring(0, entryName.length() - 1) : entryName;
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target));
        try {
            File source = sourceFile();
            if (source != null) {
                ZipFile zipFile = new ZipFile(source);
                try {
                    Enumeration<? extends ZipEntry> entries = zipFile.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        String name = entry.getName();
                        boolean same = name.equals(bare) || name.equals(bare + "/");
                        // When not removing, only the target itself is dropped and its children
                        // are kept; the replacement is appended after the loop.
                        if (same || (remove && name.startsWith(bare + "/"))) {
                            continue;
                        }
                        // Only the name and the known time are carried over (-1 means unset), so
                        // each copied entry is written again with the stream's default settings.
                        ZipEntry copy = new ZipEntry(name);
                        if (entry.getTime() != -1) {
                            copy.setTime(entry.getTime());
                        }
                        zip.putNextEntry(copy);
                        InputStream in = zipFile.getInputStream(entry);
                        try {
                            copy(in, zip);
                        } finally {
                            in.close();
                        }
                        zip.closeEntry();
                    }
                } finally {
                    zipFile.close();
                }
            }
            if (!remove) {
                zip.putNextEntry(new ZipEntry(entryName));
                // A folder entry gets no content, even if bytes were written to this stream.
                if (!entryName.endsWith("/")) {
                    InputStream in = new FileInputStream(data);
                    try {
                        copy(in, zip);
                    } finally {
                        in.close();
                    }
                }
                zip.closeEntry();
            }
        } finally {
            zip.close();
        }
    }

    /** A local copy of the archive as it is now, or null when there is no archive yet. */
    private File sourceFile() throws IOException {
        // A local archive is read in place; a missing or zero-length file counts as no archive, so
        // the rebuild starts from an empty zip.
        if ("file".equals(archiveUri.getScheme())) {
            File file = new File(archiveUri.getPath());
            return file.isFile() && file.length() > 0 ? file : null;
        }
        if (!manager.getNode(archiveUri).getFileInfo().exists) {
            return null;
        }
        // For other schemes, the manager's resolver supplies a local path to the existing archive,
        // with the listener passed along.
        return new File(manager.resolver.resolveFilePath(archiveUri, manager, listener));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[65536];
        int count;
        // A read of 0 or -1 ends the copy.
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
    }
}

package unnamed;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.util.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Tells the media store and the listings about changed local files. One file of the primary
 * storage can be reached through several paths ("/sdcard", "/storage/emulated/0", ...).
 */
public final class FileSystemNotifier {

    private FileSystemNotifier() {
    }

    /**
     * Asks the media scanner to read the file again; a file that is gone is dropped from the
     * media store. Non-file uris are ignored.
     */
    public static void notify(Uri uri) {
        if (uri == null || !LocalFileSystem.isFileUri(uri)) {
            return;
        }
        MediaScannerConnection.scanFile(ASTRO.getContext(), new String[]{uri.getPath()}, null, null);
    }

    public static void notify(FileInfo info) {
        if (info != null) {
            notify(info.uri());
        }
    }

    /**
     * A file was written: the listings of it and of its folder refresh, and the media store
     * learns of it.
     */
    public static void notifyChanged(FileInfo info) {
        LocalFileSystem.notifyChanged(info.uri(), true);
        notify(info);
    }

    /**
     * The path itself, its real path and the same place under the other names of the primary
     * storage.
     */
    public static Set<String> getPaths(String path) {
        Set<String> paths = new LinkedHashSet<>();
        paths.add(path);
        String real = toRealPath(path);
        paths.add(real);

        Set<String> roots = new LinkedHashSet<>();
        File external = Environment.getExternalStorageDirectory();
        roots.add(external.getAbsolutePath());
        roots.add(toRealPath(external.getAbsolutePath()));
        roots.add("/sdcard");
        for (String root : roots) {
            if (PathUtils.isInside(root, real)) {
                String rest = real.substring(root.length());
                for (String other : roots) {
                    paths.add(other + rest);
                }
                break;
            }
        }
        return paths;
    }

    /** The path with its links resolved, or the path as given when that fails. */
    public static String toRealPath(String path) {
        try {
            return new File(path).getCanonicalPath();
        } catch (IOException e) {
            Logs.verbose(FileSystemNotifier.class, e);
            return path;
        }
    }
}

package unnamed;

import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.filesystem.BaseFileSystem;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;

import java.io.File;

/**
 * A file system whose nodes wrap a {@link File} subclass.
 *
 * @param <T> the file type of the nodes
 */
public abstract class FileProvider2<T extends File> extends BaseFileSystem {

    /**
     * Returns the file that the uri names
     */
    protected abstract T getFileFromUri(Uri uri);

    /**
     * Wraps a file in a node
     */
    protected abstract FileNode createFileInfo(Uri uri, T file);

    /**
     * Returns the uri of a file; a file uri unless overridden
     */
    public Uri getUri(T file) {
        return Uri.fromFile(file);
    }

    @Override
    protected FileNode createNode(Uri uri) {
        return createFileInfo(uri, getFileFromUri(uri));
    }
}

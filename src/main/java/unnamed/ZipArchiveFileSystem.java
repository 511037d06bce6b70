package unnamed;

import android.net.Uri;

import com.google.common.collect.ImmutableSet;
import com.bramerel.filebrowser.filemanagers.filesystem.BaseFileSystem;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;

/**
 * The file system of the "zip" scheme: a uri whose authority is an archive's uri and whose path
 * names an entry in it.
 */
public class ZipArchiveFileSystem extends BaseFileSystem {

    @Override
    public ImmutableSet<String> getSchemes() {
        return ImmutableSet.of(ZipFileSystem.scheme);
    }

    @Override
    protected FileNode createNode(Uri uri) {
        return new ZipFileSystem(uri, this);
    }
}

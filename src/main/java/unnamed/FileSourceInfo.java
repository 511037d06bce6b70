package unnamed;

import android.net.Uri;

import com.google.common.collect.ImmutableSet;
import com.bramerel.filebrowser.filemanagers.filesystem.BaseFileSystem;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;

/**
 * The file system of the "content" scheme: its nodes are {@link ContentFile}s.
 */
public class FileSourceInfo extends BaseFileSystem {

    static final ImmutableSet<String> SCHEMES = ImmutableSet.of("content");

    @Override
    public ImmutableSet<String> getSchemes() {
        return SCHEMES;
    }

    @Override
    protected FileNode createNode(Uri uri) {
        return new ContentFile(uri, this);
    }
}

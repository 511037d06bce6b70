/*
 * A virtual folder whose children come from a fixed list of names rather than from the api. Each
 * name becomes one child node, asked of the file system.
 */
package unnamed;

import android.net.Uri;

import com.google.common.collect.ImmutableList;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A fixed virtual folder (the root, "photos", "videos") whose children are the named subfolders.
 */
public class FacebookFolder extends UriFileEntry {
    private final ImmutableList<String> childNames;

    public FacebookFolder(Uri uri, FacebookFileSystem fileSystem, int titleRes, ImmutableList<String> childNames) {
        super(uri, fileSystem, titleRes);
        this.childNames = childNames;
    }

    @Override
    public List<FileNode> getChildren() {
        List<FileNode> children = new ArrayList<>();
        for (String name : childNames) {
            // Each child uri is this folder's uri with one more path segment, the name. The file
            // system turns that uri into the node, and children keep the list's order.
            children.add(getFileSystem().getNode(uri.buildUpon().appendPath(name).build()));
        }
        return children;
    }
}

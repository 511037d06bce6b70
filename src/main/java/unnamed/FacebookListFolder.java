package unnamed;

import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;

import facebook4j.FacebookResponse;
import facebook4j.ResponseList;

import java.util.ArrayList;
import java.util.List;

/**
 * A virtual folder listing a paged Graph api list (albums, photos, videos) as nodes.
 *
 * @param <T> the type of the listed objects
 */
public abstract class FacebookListFolder<T extends FacebookResponse> extends UriFileEntry {

    public FacebookListFolder(Uri uri, FacebookFileSystem fileSystem, int titleRes) {
        super(uri, fileSystem, titleRes);
    }

    /** The first page of the list. */
    protected abstract ResponseList<T> loadAlbums();

    protected abstract FileNode createFileForAlbum(T item);

    @Override
    public List<FileNode> getChildren() {
        List<FileNode> children = new ArrayList<>();
        // Every page is read; toOptionalResponse gives the page after the current one.
        ResponseList<T> page = loadAlbums();
        while (page != null) {
            for (T item : page) {
                children.add(createFileForAlbum(item));
            }
            page = toOptionalResponse(page).orNull();
        }
        return children;
    }
}

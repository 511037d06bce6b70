/*
 * Lists the pages of photos from the Graph api as photo nodes. getUploadedPhotos is used for
 * PHOTOS_UPLOADED and getPhotos for any other type.
 */
package unnamed;

import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;

import facebook4j.Photo;
import facebook4j.ResponseList;
import lombok.SneakyThrows;

/**
 * The photos the user uploaded, or those the user is tagged in.
 */
public class FacebookPhotosFolder extends FacebookListFolder<Photo> {
    private final FacebookFileSystem.UriType type;

    public FacebookPhotosFolder(Uri uri, FacebookFileSystem fileSystem, FacebookFileSystem.UriType type) {
        // Any type other than PHOTOS_UPLOADED gets the tagged title.
        super(uri, fileSystem, type == FacebookFileSystem.UriType.PHOTOS_UPLOADED
                ? R.string.facebook_uploaded : R.string.facebook_tagged);
        this.type = type;
    }

    /**
     * SneakyThrows lets the checked FacebookException escape, although the overridden method
     * declares none.
     */
    @SneakyThrows
    @Override
    protected ResponseList<Photo> loadAlbums() {
        if (type == FacebookFileSystem.UriType.PHOTOS_UPLOADED) {
            return getApi().photos().getUploadedPhotos(PhotoBitmapLoader.READING);
        }
        return getApi().photos().getPhotos(PhotoBitmapLoader.READING);
    }

    @Override
    protected FileNode createFileForAlbum(Photo photo) {
        // The listed photo is handed to the node, together with a uri made of this folder's uri
        // plus the photo's id.
        return new PhotoBitmapLoader(Uri.withAppendedPath(uri, photo.getId()), getFacebookAccount(), photo);
    }
}

package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.common.base.Optional;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;

import facebook4j.FacebookException;

/**
 * A node for one Graph api object whose id is the last segment of the uri. The object is fetched
 * on first use unless the listing that created the node already had it.
 *
 * @param <T> the type of the object
 */
public abstract class FacebookObjectFile<T> extends AbstractFacebookFile {
    protected final String objectId;
    private T object;

    public FacebookObjectFile(Uri uri, FacebookFileSystem fileSystem) {
        this(uri, fileSystem, null);
    }

    public FacebookObjectFile(Uri uri, FacebookFileSystem fileSystem, T object) {
        super(uri, fileSystem);
        this.objectId = uri.getLastPathSegment();
        this.object = object;
    }

    /** Fetches the object from the Graph api. */
    protected abstract T fetchAlbum() throws FacebookException;

    public abstract FileInfo.FileInfoBuilder populateFileInfo(FileInfo.FileInfoBuilder builder);

    public synchronized T getObject() {
        if (object == null) {
            try {
                object = fetchAlbum();
            } catch (FacebookException e) {
                throw handleFacebookException(e);
            }
        }
        return object;
    }

    @Override
    public FileInfo.FileInfoBuilder buildInfo(FileInfo.FileInfoBuilder builder) {
        return populateFileInfo(builder);
    }

    /** The thumbnail of the object; none by default. */
    public Optional<Bitmap> loadThumbnail(int width, int height) {
        return Optional.absent();
    }

    @Override
    public Optional<Bitmap> getThumbnail(int width, int height) {
        return loadThumbnail(width, height);
    }
}

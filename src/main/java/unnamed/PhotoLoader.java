/*
 * Represents one read-only media item whose graph object is fetched lazily and cached, then used
 * for the file info, the content stream and the thumbnail. Subclasses supply the fetch and the
 * accessors for URL, title, description and date; the mime type is JPEG unless a subclass
 * overrides it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.Permission;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;

import lombok.SneakyThrows;

/**
 * A read-only Facebook media file (photo, video) whose id is the last segment of the uri. Its
 * content is read from the media's URL.
 *
 * @param <T> the Graph api type of the media
 */
public abstract class PhotoLoader<T> extends AbstractFacebookFile {
    private static final MimeType JPEG = new MimeType("image", "jpeg");

    protected final String id;
    private T item;

    public PhotoLoader(Uri uri, FacebookFileSystem provider) {
        this(uri, provider, null);
    }

    /**
     * The item may be passed in when already loaded, which spares the fetch; the id always comes
     * from the uri's last segment.
     */
    public PhotoLoader(Uri uri, FacebookFileSystem provider, T item) {
        super(uri, provider);
        this.id = uri.getLastPathSegment();
        this.item = item;
    }

    /** The URL of the content, or null. */
    protected abstract URL getImageUrl(T item);

    protected abstract String getDescription(T item);

    protected abstract String getTitle(T item);

    protected abstract Date getUpdatedDate(T item);

    protected abstract T fetchPhoto();

    public abstract Optional<Bitmap> loadPreview(int width, int height);

    protected MimeType getMimeType(T item) {
        return JPEG;
    }

    /**
     * Synchronized so that concurrent callers fetch at most once; a null result is not cached, so
     * the next call fetches again.
     */
    public synchronized T getItem() {
        if (item == null) {
            item = fetchPhoto();
        }
        return item;
    }

    @Override
    public FileInfo.FileInfoBuilder buildInfo(FileInfo.FileInfoBuilder builder) {
        T media = getItem();
        MimeType mimeType = getMimeType(media);
        // Untitled media are named after their id.
        String title = getTitle(media);
        builder.name = MimeType.giveNameExtension(Strings.isNullOrEmpty(title) ? id : title, mimeType);
        builder.mimetype = mimeType;
        builder.isFile = true;
        builder.isDir = false;
        builder.exists = true;
        builder.canRename = false;
        builder.canDelete = false;
        Date updated = getUpdatedDate(media);
        // Without a date, lastModified keeps whatever the builder already holds.
        if (updated != null) {
            builder.lastModified = updated.getTime();
        }
        builder.addPermission(Permission.READ);
        String description = getDescription(media);
        // Only a non-empty description is stored as an extra.
        if (!Strings.isNullOrEmpty(description)) {
            builder.putExtra("file_description", description);
        }
        return builder;
    }

    /**
     * SneakyThrows lets the checked IOException of openStream escape without a throws clause.
     */
    @SneakyThrows
    @Override
    public InputStream openInputStream() {
        URL url = getImageUrl(getItem());
        // A media item with no content URL cannot be read.
        if (url == null) {
            throw new NotSupportedException();
        }
        return url.openStream();
    }

    @Override
    public Optional<Bitmap> getThumbnail(int width, int height) {
        // The thumbnail size is passed to the subclass's preview loader unchanged.
        return loadPreview(width, height);
    }
}

/*
 * Loads photos through facebook4j for the PhotoLoader base. It supplies a photo's image URL, title
 * and update date, and fetches the photo by id with a Reading that limits the returned fields.
 * decodePreview picks a scaled image near the requested size, falls back to the photo's own
 * source, then downloads and decodes it with BitmapFactory; loadPreview turns I/O failures into an
 * absent Optional.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.common.base.Optional;

import facebook4j.Image;
import facebook4j.Photo;
import facebook4j.Reading;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.List;

import lombok.SneakyThrows;

public class PhotoBitmapLoader extends PhotoLoader<Photo> {

    /**
     * Shared by every fetchPhoto call; the static block sets its field list once, when the class
     * loads.
     */
    public static final Reading READING = new Reading();

    static {
        READING.fields("id", "images", "name", "album", "icon");
    }

    public PhotoBitmapLoader(Uri uri, FacebookFileSystem provider) {
        super(uri, provider);
    }

    public PhotoBitmapLoader(Uri uri, FacebookFileSystem provider, Photo photo) {
        super(uri, provider, photo);
    }

    @Override
    protected URL getImageUrl(Photo photo) {
        List<Image> images = photo.getImages();
        // Takes the first listed image, or null when the photo has none.
        return images != null && images.size() > 0 ? images.get(0).getSource() : null;
    }

    @Override
    protected String getDescription(Photo photo) {
        return null;
    }

    @Override
    protected String getTitle(Photo photo) {
        return photo.getName();
    }

    @Override
    protected Date getUpdatedDate(Photo photo) {
        return photo.getUpdatedTime();
    }

    @SneakyThrows
    @Override
    protected Photo fetchPhoto() {
        return getApi().photos().getPhoto(id, READING);
    }

    @Override
    public Optional<Bitmap> loadPreview(int width, int height) {
        Photo photo = getItem();
        try {
            return decodePreview(photo, width, height);
        } catch (Exception e) {
            // decodePreview throws IOException without declaring it
            if (!(e instanceof IOException)) {
                // Anything other than an IOException still reaches the caller.
                throw e;
            }
            Logs.warn(this, e);
            return Optional.absent();
        }
    }

    @SneakyThrows
    public static Optional<Bitmap> decodePreview(Photo photo, int width, int height) {
        Logs.debug(PhotoBitmapLoader.class, "getPreviewImage width: ", width, " height: ", height);

        Image previewImage = null;

        List<Image> images = photo.getImages();

        // Pick the smallest image that is still larger than the requested size
        for (Image img : images) {
            // Example: for a 100x100 request with images 800x600, 400x300 and 120x90, the 120x90
            // image is skipped because 90 is not over 100. 800x600 is taken first, then 400x300
            // replaces it because it is smaller in both dimensions.
            if (img.getWidth() > width && img.getHeight() > height) {
                if (previewImage == null) {
                    previewImage = img;
                    continue;
                }

                // A candidate replaces the current pick only when it is smaller in both width and
                // height; one that is smaller in just one dimension is ignored.
                if (img.getWidth() < previewImage.getWidth() && img.getHeight() < previewImage.getHeight()) {
                    previewImage = img;
                }
            }
        }

        URL previewUrl;
        if (previewImage == null) {
            Logs.verbose(PhotoBitmapLoader.class, "Couldn't find a best fit preview image, using full image");
            // Used when the list is empty or no image exceeds the request in both dimensions.
            previewUrl = photo.getSource();
        } else {
            previewUrl = previewImage.getSource();
        }

        if (previewUrl == null) {
            return Optional.absent();
        }

        InputStream inputStream = previewUrl.openStream();

        try {
            // decodeStream returns null for data it cannot decode, which becomes an absent
            // Optional; the stream is closed either way.
            return Optional.fromNullable(BitmapFactory.decodeStream(inputStream));
        } finally {
            inputStream.close();
        }
    }
}

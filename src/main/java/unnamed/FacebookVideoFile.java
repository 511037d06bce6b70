/*
 * Fits a Graph api Video to the PhotoLoader node. The source url serves as content, the name as
 * title, the description as text and the picture as preview. fetchPhoto loads the video by the
 * node's id with the fields in FIELDS.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.common.base.Optional;

import facebook4j.Reading;
import facebook4j.Video;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

import lombok.SneakyThrows;

/**
 * A Facebook video: its content is the video's source, its thumbnail the video's picture.
 */
public class FacebookVideoFile extends PhotoLoader<Video> {
    /**
     * The fields requested by fetchPhoto. They include source and picture, which getImageUrl and
     * loadPreview read.
     */
    static final String[] FIELDS = {"id", "name", "description", "picture", "source", "updated_time"};
    private static final MimeType VIDEO_MIME_TYPE = new MimeType("video", "mp4");

    public FacebookVideoFile(Uri uri, FacebookFileSystem provider) {
        super(uri, provider);
    }

    public FacebookVideoFile(Uri uri, FacebookFileSystem provider, Video video) {
        super(uri, provider, video);
    }

    @Override
    protected URL getImageUrl(Video video) {
        return video.getSource();
    }

    @Override
    protected String getDescription(Video video) {
        return video.getDescription();
    }

    @Override
    protected String getTitle(Video video) {
        return video.getName();
    }

    @Override
    protected Date getUpdatedDate(Video video) {
        return video.getUpdatedTime();
    }

    @Override
    protected MimeType getMimeType(Video video) {
        // Every video reports video/mp4, whatever its source format.
        return VIDEO_MIME_TYPE;
    }

    @SneakyThrows
    @Override
    protected Video fetchPhoto() {
        return getApi().videos().getVideo(id, new Reading().fields(FIELDS));
    }

    @Override
    public Optional<Bitmap> loadPreview(int width, int height) {
        URL picture = getItem().getPicture();
        if (picture == null) {
            return Optional.absent();
        }
        // The stream closes on every path. A picture that BitmapFactory cannot decode gives null
        // and so absent. A read failure is logged and also gives absent.
        try (InputStream in = picture.openStream()) {
            return Optional.fromNullable(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            Logs.warn(this, e);
            return Optional.absent();
        }
    }
}

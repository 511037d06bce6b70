/*
 * Presents a Facebook album as a directory node. populateFileInfo maps the album returned by
 * getObject() into a FileInfo builder, getChildren pages through the album's photos and wraps each
 * one as a PhotoBitmapLoader child, and loadThumbnail fetches the album's cover photo to decode a
 * preview. The album id in objectId and the node's uri come from the superclass, and every API
 * call and child URI here is built from them. Facebook errors are passed to
 * handleFacebookException, while other thumbnail failures only give an absent result.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.Permission;

import facebook4j.Album;
import facebook4j.FacebookException;
import facebook4j.Photo;
import facebook4j.Reading;
import facebook4j.ResponseList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Represents a Facebook API album object. */
public class FacebookAlbumFile extends FacebookObjectFile<Album> {
    /** The custom mime type of an album. */
    public static final MimeType ALBUM_MIME_TYPE = new MimeType("application", "vnd.facebook.album");

    /**
     * Field list used by fetchAlbum, so the album request returns just the fields that
     * populateFileInfo and loadThumbnail read. It is filled once in the static block below.
     */
    private static final Reading ALBUM_FIELDS = new Reading();

    static {
        ALBUM_FIELDS.fields("id", "name", "updated_time", "can_upload", "description", "cover_photo");
    }

    public FacebookAlbumFile(Uri uri, FacebookFileSystem fileSystem) {
        super(uri, fileSystem);
    }

    public FacebookAlbumFile(Uri uri, FacebookFileSystem fileSystem, Album album) {
        super(uri, fileSystem, album);
    }

    @Override
    protected Album fetchAlbum() throws FacebookException {
        return getApi().albums().getAlbum(objectId, ALBUM_FIELDS);
    }

    @Override
    public FileInfo.FileInfoBuilder populateFileInfo(FileInfo.FileInfoBuilder builder) {
        Album album = getObject();

        builder.name = album.getName();
        // An album with a null or empty name falls back to the last segment of its URI.
        if (Strings.isNullOrEmpty(builder.name)) {
            builder.name = uri.getLastPathSegment();
        }
        builder.mimetype = ALBUM_MIME_TYPE;
        // The URI keeps the album id, which the file system's URI matcher reads; the name is shown.
        builder.setUri(uri);

        // get the modification time
        Date updatedTime = album.getUpdatedTime();
        if (updatedTime != null) {
            builder.lastModified = updatedTime.getTime();
        } else {
            Logs.warn(this, "Album does not have an updated time");
        }

        // check the available options
        builder.isDir = true;
        builder.canRename = false;
        builder.canDelete = true;
        builder.canCopy = false;

        // check permissions
        builder.addPermission(Permission.READ);
        // A missing can_upload value counts as uploadable: firstNonNull(null, true) gives true, so
        // WRITE is added unless the album reports false.
        Boolean isEditable = MoreObjects.firstNonNull(album.canUpload(), true);
        if (isEditable) {
            builder.addPermission(Permission.WRITE);
        }

        // Add some more information
        String description = album.getDescription();
        if (!Strings.isNullOrEmpty(description)) {
            builder.putExtra("file_description", description);
        }
        return builder;
    }

    @Override
    public List<FileNode> getChildren() {
        try {
            List<FileNode> children = new ArrayList<>();

            ResponseList<Photo> rl = getApi().albums().getAlbumPhotos(objectId, PhotoBitmapLoader.READING);
            // Each pass adds one page of photos, with each child URI built as this album's URI
            // plus the photo id. The loop ends once toOptionalResponse returns absent, which
            // orNull turns into null.
            do {
                for (Photo photo : rl) {
                    Uri childUri = Uri.withAppendedPath(uri, photo.getId());
                    PhotoBitmapLoader item = new PhotoBitmapLoader(childUri, getFacebookAccount(), photo);
                    children.add(item);
                }
            } while ((rl = toOptionalResponse(rl).orNull()) != null);
            return children;
        } catch (FacebookException e) {
            handleFacebookException(e);
            throw (AssertionError) null;
        }
    }

    @Override
    public Optional<Bitmap> loadThumbnail(int width, int height) {
        // The album only names its cover photo, so the photo has to be fetched first.
        String cover = getObject().getCoverPhoto();
        if (Strings.isNullOrEmpty(cover)) {
            return Optional.absent();
        }
        try {
            // The cover photo value is read as a JSON object holding "id". Malformed JSON, a
            // missing id (JSONException) or a failed download (IOException) leads to no thumbnail.
            JSONObject jsonCover = new JSONObject(cover);
            String coverPhotoId = jsonCover.getString("id");
            Photo coverPhoto = getApi().photos().getPhoto(coverPhotoId, PhotoBitmapLoader.READING);
            return PhotoBitmapLoader.decodePreview(coverPhoto, width, height);
        } catch (FacebookException e) {
            Logs.error(this, e);
            handleFacebookException(e);
            throw (AssertionError) null;
        } catch (Exception e) {
            Logs.error(this, e);
            return Optional.absent();
        }
    }
}

/*
 * Lists one account's Facebook videos as the files of a folder, either the ones uploaded or the
 * ones tagged, as chosen by the type passed in. loadAlbums fetches the list with the fields
 * FacebookVideoFile reads. createFileForAlbum wraps each video in a node whose uri is this
 * folder's uri plus the video id.
 */
package unnamed;

import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;

import facebook4j.Reading;
import facebook4j.ResponseList;
import facebook4j.Video;
import lombok.SneakyThrows;

/**
 * The videos the user uploaded, or those the user is tagged in.
 */
public class FacebookVideosFolder extends FacebookListFolder<Video> {
    private final FacebookFileSystem.UriType type;

    public FacebookVideosFolder(Uri uri, FacebookFileSystem fileSystem, FacebookFileSystem.UriType type) {
        // Any type other than VIDEOS_UPLOADED gets the tagged title, matching the choice made in
        // loadAlbums.
        super(uri, fileSystem, type == FacebookFileSystem.UriType.VIDEOS_UPLOADED
                ? R.string.facebook_uploaded : R.string.facebook_tagged);
        this.type = type;
    }

    /**
     * Checked exceptions from the API call propagate without being declared.
     */
    @SneakyThrows
    @Override
    protected ResponseList<Video> loadAlbums() {
        Reading reading = new Reading().fields(FacebookVideoFile.FIELDS)
                .addParameter("type", type == FacebookFileSystem.UriType.VIDEOS_UPLOADED ? "uploaded" : "tagged");
        return getApi().videos().getVideos(reading);
    }

    @Override
    protected FileNode createFileForAlbum(Video video) {
        return new FacebookVideoFile(Uri.withAppendedPath(uri, video.getId()), getFacebookAccount(), video);
    }
}

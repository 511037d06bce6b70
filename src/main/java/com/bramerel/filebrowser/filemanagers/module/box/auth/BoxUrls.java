package com.bramerel.filebrowser.filemanagers.module.box.auth;

import android.net.Uri;

/**
 * Endpoints of the Box REST api. The system properties "box.api.url" and "box.upload.url" point
 * them elsewhere, e.g. at a local replacement server; they are read once, when the class loads.
 */
public final class BoxUrls {

    public static final Uri API_URL = Uri.parse(System.getProperty("box.api.url", "https://api.box.com/2.0"));
    public static final Uri FOLDERS_URL = API_URL.buildUpon().appendPath("folders").build();
    public static final Uri FILES_URL = API_URL.buildUpon().appendPath("files").build();
    public static final Uri UPLOAD_URL = Uri.parse(System.getProperty("box.upload.url", "https://upload.box.com/api/2.0"))
            .buildUpon().appendPath("files").build();

    private BoxUrls() {
        throw new UnsupportedOperationException();
    }
}

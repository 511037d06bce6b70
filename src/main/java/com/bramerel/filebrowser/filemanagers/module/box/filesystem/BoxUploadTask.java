/*
 * Turns a Box upload into an output stream: the superclass hands runPipe a PipedInputStream, and
 * runPipe passes that stream to BoxApi.uploadFile with the file's name, folder, mime type and
 * size. Closing the stream also schedules removal of the file's URI from ThumbnailCache.
 */
package com.bramerel.filebrowser.filemanagers.module.box.filesystem;

import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.thumbnails.ThumbnailCache;
import com.bramerel.filebrowser.filemanagers.json.JsonException;

import java.io.IOException;
import java.io.PipedInputStream;

import unnamed.Logs;
import unnamed.MimeType;
import unnamed.ThreadedPipeOutputStream;

public class BoxUploadTask extends ThreadedPipeOutputStream {
    private final Uri uri;
    private final String accessToken;
    private final String folderId;
    private final String fileName;
    public final MimeType mimeType;
    /**
     * Starts at 0, but the constructor always replaces it; a negative value makes the upload send
     * no content length.
     */
    private long fileSize = 0;

    public BoxUploadTask(Uri uri, String accessToken, String folderId, String fileName, MimeType mimeType, long fileSize) {
        this.uri = uri;
        this.accessToken = accessToken;
        this.folderId = folderId;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.fileSize = fileSize;
    }

    /**
     * The cache removal sits in finally, so it is scheduled even if super.close throws; it is
     * posted to the app handler to run after 1000 ms, not at once.
     */
    @Override
    public void close() throws IOException {
        Logs.info(this, "Closing");
        try {
            super.close();
        } finally {
            Logs.debug(this, "Removing uri ", uri, " from thumbnail file cache");
            ASTRO.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logs.info(this, "Removing Box uri from thumbnail file cache");
                    ThumbnailCache.remove(uri);
                }
            }, 1000);
        }
    }

    /**
     * A JsonException from parsing the reply is wrapped in IOException, the only checked exception
     * runPipe may throw. The parsed reply itself is not kept.
     */
    @Override
    protected void runPipe(PipedInputStream inputStream) throws IOException {
        try {
            Logs.verbose(this, "Uploading file to box");
            BoxApi.uploadFile(accessToken, folderId, fileName, inputStream, mimeType, fileSize);
        } catch (JsonException e) {
            Logs.error(this, e);
            throw new IOException(e);
        }
    }
}

package com.bramerel.filebrowser.filemanagers.module.google.drive;

import android.net.Uri;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.drive.Drive;
import com.bramerel.filebrowser.filemanagers.thumbnails.ThumbnailCache;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;

import unnamed.AuthException;
import unnamed.CannotWriteException;
import unnamed.Logs;
import unnamed.ThreadedPipeOutputStream;

/**
 * A class that provides an {@link OutputStream} to write to Google Drive. A file id is passed from
 * the invoking code and the given {@link Drive} instance is used to create an update request
 * with the written data.
 */
public class DriveOutputStream extends ThreadedPipeOutputStream {
    /**
     * A negative value means the length is unknown and is not set on the upload content.
     */
    final long dataLength;
    final String contentType;
    final String fileId;
    final Drive drive;
    final Uri uri;

    /**
     * The token is cleared or refreshed before any data is written, so the upload in runPipe
     * starts with a fresh one. An IOException here becomes CannotWriteException.
     */
    private DriveOutputStream(
            Drive drive, Uri fileUri, String fileId, String contentType, long dataLength)
            throws DriveAuthException, AuthException, CannotWriteException {
        Logs.warn(this, null, "Creating DriveOutputStream uri: ", fileUri, " fileId: " + fileId + " dataLength: " + dataLength);
        this.uri = fileUri;
        this.fileId = fileId;
        this.drive = drive;
        this.dataLength = dataLength;
        this.contentType = contentType;
        try {
            DriveUtil.refreshCredentials(drive);
        } catch (IOException e) {
            Logs.info(this, e);
            throw new CannotWriteException(fileUri, e);
        }
    }

    /**
     * Creates a DriveOutputStream bound to the given file id.
     *
     * @param drive         the Drive instance to use to build the update request
     * @param fileUri       the file resource which will be backed by this OutputStream
     * @param fileId        an id referencing the file resource which will be backed by this
     *                      OutputStream
     * @param contentType   MIME type of file being written to
     * @param dataLength    The data's size in bytes
     */
    public static OutputStream newStream(
            Drive drive, Uri fileUri, String fileId, String contentType, long dataLength)
            throws DriveAuthException, AuthException, CannotWriteException {
        return new DriveOutputStream(drive, fileUri, fileId, contentType, dataLength);
    }

    /**
     * Closes the stream and removes the file's uri from the thumbnail cache.
     */
    @Override
    public void close() throws IOException {
        Logs.info(this, "Closing");
        try {
            // The thumbnail entry is removed in finally, so it is dropped even when closing the
            // pipe throws.
            super.close();
        } finally {
            // Remove from file cache if it exists.
            Logs.verbose(this, "Removing uri ", uri, " from thumbnail file cache");
            ThumbnailCache.remove(uri);
        }
    }

    @Override
    protected void runPipe(PipedInputStream pipe) throws IOException {
        // Read in the PipedInputStream and use it for the contents of the request
        Logs.info(this, "PipedInputStream is available");
        InputStreamContent content = new InputStreamContent(contentType, pipe);
        if (dataLength >= 0) {
            content.setLength(dataLength);
        }

        // Setup
        Logs.info(this, "Calling Drive.files().update()");
        // Passing a null body replaces only the content; the file's metadata is left as is.
        AbstractGoogleClientRequest request = drive.files().update(
                fileId, null /* body */, content);
        MediaHttpUploader uploader = request.getMediaHttpUploader();
        if (uploader != null) {
            // 262144 = 256 × 1024 bytes. Chunk sizes for resumable media uploads must be multiples
            // of 256 KiB.
            uploader.setChunkSize(262144);
        }

        // Execute
        request.execute();
        Logs.debug(this, "Update has finished");
    }
}

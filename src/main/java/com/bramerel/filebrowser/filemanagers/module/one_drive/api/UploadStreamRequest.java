/*
 * Carries what openUploadStream needs: the token for every request, the total byte count for
 * Content-Range, and the FileInfo whose path names the upload target.
 */
package com.bramerel.filebrowser.filemanagers.module.one_drive.api;

import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;

public class UploadStreamRequest {
    public final String accessToken;
    public final long fileSize;
    public final FileInfo fileInfo;

    public UploadStreamRequest(String accessToken, String fileId, long fileSize, FileInfo fileInfo) {
        this.accessToken = accessToken;
        this.fileSize = fileSize;
        this.fileInfo = fileInfo;

    }
}

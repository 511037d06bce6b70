/*
 * Immutable pair of an access token and a Box file ID, read by BoxApi.getFileInfo.
 */
package com.bramerel.filebrowser.filemanagers.module.box.filesystem;

public class FileRequest {
    public final String accessToken;
    public final String fileId;

    public FileRequest(String accessToken, String fileId) {
        this.accessToken = accessToken;
        this.fileId = fileId;
    }
}

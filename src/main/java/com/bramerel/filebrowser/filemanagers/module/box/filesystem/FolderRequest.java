/*
 * Immutable pair of an access token and a Box folder ID, read by BoxApi.getFolderInfo.
 */
package com.bramerel.filebrowser.filemanagers.module.box.filesystem;

public class FolderRequest {
    public final String accessToken;
    public final String folderId;

    public FolderRequest(String accessToken, String folderId) {
        this.accessToken = accessToken;
        this.folderId = folderId;
    }
}

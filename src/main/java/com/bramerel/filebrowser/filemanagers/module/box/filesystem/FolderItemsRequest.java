/*
 * Immutable pair of an access token and a Box folder ID, which BoxApi.listFolderItems uses to list
 * the folder's children.
 */
package com.bramerel.filebrowser.filemanagers.module.box.filesystem;

public class FolderItemsRequest {
    public final String accessToken;
    public final String folderId;

    public FolderItemsRequest(String accessToken, String folderId) {
        this.accessToken = accessToken;
        this.folderId = folderId;
    }
}

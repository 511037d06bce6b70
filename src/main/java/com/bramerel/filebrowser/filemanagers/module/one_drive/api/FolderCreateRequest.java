package com.bramerel.filebrowser.filemanagers.module.one_drive.api;

/**
 * Token, parent id, name and description of a new folder. A null or empty parent id means the
 * drive root.
 */
public class FolderCreateRequest {
    public final String accessToken;
    public final String parentId;
    public final String name;
    public final String description;

    public FolderCreateRequest(String accessToken, String parentId, String name, String description) {
        this.accessToken = accessToken;
        this.parentId = parentId;
        this.name = name;
        this.description = description;
    }
}

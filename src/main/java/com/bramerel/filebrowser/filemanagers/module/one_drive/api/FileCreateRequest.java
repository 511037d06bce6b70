package com.bramerel.filebrowser.filemanagers.module.one_drive.api;

/**
 * Token, parent id and name of a new empty file. A null or empty parent id means the drive root.
 */
public class FileCreateRequest {
    public final String accessToken;
    public final String parentId;
    public final String name;

    public FileCreateRequest(String accessToken, String parentId, String name) {
        this.accessToken = accessToken;
        this.parentId = parentId;
        this.name = name;
    }
}

package com.bramerel.filebrowser.filemanagers.module.one_drive.api;

/**
 * The file that OneDriveApi.createFile created.
 */
public class FileCreateResponse {
    public FileInfoResponse item;
}

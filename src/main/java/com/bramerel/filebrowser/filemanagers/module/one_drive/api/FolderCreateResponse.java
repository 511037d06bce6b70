package com.bramerel.filebrowser.filemanagers.module.one_drive.api;

/**
 * The folder that OneDriveApi.createFolder created.
 */
public class FolderCreateResponse {
    public FileInfoResponse item;
}

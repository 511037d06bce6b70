package com.bramerel.filebrowser.filemanagers.module.one_drive.api;

/**
 * Returned by OneDriveApi.renameFile.
 */
public class RenameResponse {
}

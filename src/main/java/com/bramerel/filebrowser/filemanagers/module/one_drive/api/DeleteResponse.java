package com.bramerel.filebrowser.filemanagers.module.one_drive.api;

/**
 * Returned by OneDriveApi.deleteItem; a delete has no response body.
 */
public class DeleteResponse {
}

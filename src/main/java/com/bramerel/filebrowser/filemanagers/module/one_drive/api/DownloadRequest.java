package com.bramerel.filebrowser.filemanagers.module.one_drive.api;

/**
 * Token and item id for OneDriveApi.downloadFile.
 */
public class DownloadRequest extends ItemRequest {

    public DownloadRequest(String accessToken, String itemId) {
        super(accessToken, itemId);
    }
}

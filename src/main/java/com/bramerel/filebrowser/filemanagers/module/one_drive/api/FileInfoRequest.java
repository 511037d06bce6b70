package com.bramerel.filebrowser.filemanagers.module.one_drive.api;

/**
 * Token and item id for OneDriveApi.getFileInfo; a null or empty item id names the drive root.
 */
public class FileInfoRequest extends ItemRequest {

    public FileInfoRequest(String accessToken, String itemId) {
        super(accessToken, itemId);
    }
}

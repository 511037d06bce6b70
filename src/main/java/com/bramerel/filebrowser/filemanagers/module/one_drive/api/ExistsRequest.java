package com.bramerel.filebrowser.filemanagers.module.one_drive.api;

/**
 * Token and item id for OneDriveApi.deleteItem.
 */
public class ExistsRequest extends ItemRequest {

    public ExistsRequest(String accessToken, String itemId) {
        super(accessToken, itemId);
    }
}

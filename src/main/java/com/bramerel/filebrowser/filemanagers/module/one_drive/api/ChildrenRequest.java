package com.bramerel.filebrowser.filemanagers.module.one_drive.api;

/**
 * Token and item id for OneDriveApi.listChildren; a null or empty item id lists the drive root.
 */
public class ChildrenRequest extends ItemRequest {

    public ChildrenRequest(String accessToken, String itemId) {
        super(accessToken, itemId);
    }
}

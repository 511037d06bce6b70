package com.bramerel.filebrowser.filemanagers.module.one_drive.api;

/**
 * Token, item id and the new name for OneDriveApi.renameFile.
 */
public class RenameRequest extends ItemRequest {
    public final String newName;

    public RenameRequest(String accessToken, String itemId, String newName) {
        super(accessToken, itemId);
        this.newName = newName;
    }
}

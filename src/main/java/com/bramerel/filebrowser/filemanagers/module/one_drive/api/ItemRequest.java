package com.bramerel.filebrowser.filemanagers.module.one_drive.api;

/**
 * Holds the token and item id of a call on one item. Both are fixed at construction.
 */
public class ItemRequest {
    public final String accessToken;
    public final String itemId;

    public ItemRequest(String accessToken, String itemId) {
        this.accessToken = accessToken;
        this.itemId = itemId;
    }
}

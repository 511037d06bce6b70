/*
 * Carries the token and item ID that getThumbnail puts into its URL and headers.
 */
package com.bramerel.filebrowser.filemanagers.module.one_drive.api;

public class ThumbnailRequest {
    public final String accessToken;
    public final String itemId;

    public ThumbnailRequest(String accessToken, String itemId) {
        this.accessToken = accessToken;
        this.itemId = itemId;
    }
}

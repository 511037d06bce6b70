package com.bramerel.filebrowser.filemanagers.module.one_drive.api;

/**
 * Holds the token for OneDriveApi.getMe.
 */
public class MeRequest {
    public final String accessToken;

    public MeRequest(String accessToken) {
        this.accessToken = accessToken;
    }
}

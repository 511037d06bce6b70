package com.bramerel.filebrowser.filemanagers.module.one_drive.oauth;

/**
 * toString() yields the exact value sent as the grant_type form parameter.
 */
public enum GrantType {
    AUTHORIZATION_CODE("authorization_code"),
    REFRESH_TOKEN("refresh_token");

    private final String value;

    GrantType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}

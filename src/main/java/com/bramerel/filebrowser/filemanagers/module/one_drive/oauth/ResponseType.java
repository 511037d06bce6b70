/*
 * Maps OAuth response types to the strings that toString returns for the response_type query
 * parameter.
 */
package com.bramerel.filebrowser.filemanagers.module.one_drive.oauth;

public enum ResponseType {
    CODE("code"),
    TOKEN("token");

    private final String value;

    ResponseType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}

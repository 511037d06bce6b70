/*
 * Lists permission scopes whose toString gives the scope string, so a set joined with spaces forms
 * the authorize URL's scope parameter.
 */
package com.bramerel.filebrowser.filemanagers.module.one_drive.oauth;

public enum Scope {
    SIGN_IN("openid"),
    USER_READ("User.Read"),
    BASIC("profile"),
    OFFLINE_ACCESS("offline_access"),
    ONEDRIVE_UPDATE("Files.ReadWrite"),
    CONTACTS_CREATE("Contacts.ReadWrite");

    private final String value;

    Scope(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}

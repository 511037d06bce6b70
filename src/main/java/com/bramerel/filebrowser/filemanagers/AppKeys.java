package com.bramerel.filebrowser.filemanagers;

/**
 * Keys of the services that the app signs in to. The app ships no value: each is read from the
 * system property that it names (see {@link unnamed.FlagUtils#resolve}).
 */
public enum AppKeys {
    DROPBOX_APP_KEY("dropbox.app.key"),
    DROPBOX_APP_SECRET("dropbox.app.secret");

    public final String property;

    AppKeys(String property) {
        this.property = property;
    }
}

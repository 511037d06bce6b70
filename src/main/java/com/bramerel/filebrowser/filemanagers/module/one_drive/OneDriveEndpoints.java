package com.bramerel.filebrowser.filemanagers.module.one_drive;

/**
 * Base addresses of the OneDrive services. The system properties "onedrive.api.url",
 * "onedrive.login.url" and "onedrive.live.url" point them elsewhere, e.g. at a local replacement
 * server.
 */
public final class OneDriveEndpoints {

    private OneDriveEndpoints() {
        throw new UnsupportedOperationException();
    }

    /** Microsoft Graph, without a trailing slash. */
    public static String graph() {
        return System.getProperty("onedrive.api.url", "https://graph.microsoft.com/v1.0");
    }

    /** The OAuth 2.0 endpoints (authorize, token), without a trailing slash. */
    public static String login() {
        return System.getProperty("onedrive.login.url", "https://login.microsoftonline.com/common/oauth2/v2.0");
    }

    /** The account service that signs out, without a trailing slash. */
    public static String live() {
        return System.getProperty("onedrive.live.url", "https://login.live.com");
    }
}

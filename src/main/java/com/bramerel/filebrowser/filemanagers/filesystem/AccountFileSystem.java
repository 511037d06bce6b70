package com.bramerel.filebrowser.filemanagers.filesystem;

import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.util.HttpHolder;

import unnamed.UriLoadException;

/**
 * A file system whose URIs can name an account in the "account" query parameter.
 */
public abstract class AccountFileSystem extends BaseFileSystem {

    /**
     * Appends an account to a URI
     *
     * @param builder The uri builder to receive the account info
     * @param account The account to add
     */
    public static void appendAccount(Uri.Builder builder, String account) {
        // Stores the account in the "account" query parameter, which getAccount reads.
        builder.appendQueryParameter("account", account);
    }

    /**
     * Gets the account of the uri passed, or null
     */
    public static String getAccount(Uri uri) {
        // Null when the uri has no account parameter.
        return uri.getQueryParameter("account");
    }

    /**
     * @return whether this file system needs an account, false by default
     */
    public boolean requiresAccount() {
        return false;
    }

    /**
     * Logs out the account of the uri.
     *
     * @param uri the account uri
     * @return whether the account was logged out
     */
    public abstract boolean logOut(Uri uri);

    @Override
    public void checkAccess(Uri uri) throws UriLoadException {
        // Unlike the base class, access fails whenever the device is offline.
        if (!HttpHolder.isNetworkConnected(ASTRO.getContext())) {
            throw new UriLoadException(uri);
        }
    }
}

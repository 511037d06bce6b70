package com.bramerel.filebrowser.filemanagers.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;

/**
 * Holds the one HTTP transport that the cloud file systems share, and the connectivity check.
 */
public final class HttpHolder {

    public static final HttpTransport transport = new NetHttpTransport();

    private HttpHolder() {
        throw new UnsupportedOperationException();
    }

    /** Whether the device has an active, connected network. */
    public static boolean isNetworkConnected(Context context) {
        final ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        final NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

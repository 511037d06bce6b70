package com.bramerel.filebrowser.filemanagers.util;

import android.content.ContentResolver;
import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.ASTRO;

/**
 * Resource lookups through the application context, for code that holds no Context.
 */
public final class ResourceStrings {

    private ResourceStrings() {
        throw new UnsupportedOperationException();
    }

    public static String getString(int resId) {
        return ASTRO.getInstance().getString(resId);
    }

    /** An android.resource Uri for a raw resource, e.g. for a VideoView. */
    public static Uri getRawResourceUri(int rawResId) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(ASTRO.getInstance().getPackageName())
                .appendPath(String.valueOf(rawResId))
                .build();
    }
}

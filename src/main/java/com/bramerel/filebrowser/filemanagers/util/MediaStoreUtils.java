package com.bramerel.filebrowser.filemanagers.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

/**
 * Lookups of media store rows by file path.
 */
public final class MediaStoreUtils {

    private MediaStoreUtils() {
        throw new UnsupportedOperationException();
    }

    /** The media store id of the image at path, or -1. */
    public static long getImageId(Context context, String path) {
        return getId(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path);
    }

    /** The media store id of the video at path, or -1. */
    public static long getVideoId(Context context, String path) {
        return getId(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path);
    }

    /** The stored rotation of the image in degrees, or 0 when unknown. */
    public static int getImageOrientation(Context context, long imageId) {
        final Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.ImageColumns.ORIENTATION},
                BaseColumns._ID + "=?", new String[] {String.valueOf(imageId)}, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static long getId(Context context, Uri table, String path) {
        final Cursor cursor = context.getContentResolver().query(table,
                new String[] {BaseColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[] {path}, null);
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }
}

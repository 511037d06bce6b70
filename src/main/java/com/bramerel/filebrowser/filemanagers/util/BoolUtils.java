package com.bramerel.filebrowser.filemanagers.util;

/**
 * Booleans stored as integers, as in the index database: 1 is true, 0 is false.
 */
public final class BoolUtils {

    private BoolUtils() {
    }

    /** Any value other than 0 reads as true. */
    public static boolean fromInt(int value) {
        return value != 0;
    }

    public static int toInt(boolean value) {
        return value ? 1 : 0;
    }
}

package com.bramerel.filebrowser.filemanagers.util;

import java.io.File;

/**
 * Path comparisons on whole path segments.
 */
public final class PathUtils {

    private PathUtils() {
        throw new UnsupportedOperationException();
    }

    public static boolean isInside(File parent, File child) {
        return isInside(parent.getAbsolutePath(), child.getAbsolutePath());
    }

    /**
     * True when child is parent itself or lies below it: "/mnt/sd" holds "/mnt/sd/a" but not
     * "/mnt/sdcard".
     */
    public static boolean isInside(String parent, String child) {
        if (parent == null || child == null) {
            return false;
        }
        final String base = parent.endsWith("/") ? parent.substring(0, parent.length() - 1) : parent;
        return child.equals(base) || child.startsWith(base + "/");
    }
}

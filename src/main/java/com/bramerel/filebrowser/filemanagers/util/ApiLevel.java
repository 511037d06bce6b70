package com.bramerel.filebrowser.filemanagers.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks of the running platform version and of the features that depend on it.
 */
public final class ApiLevel {

    private ApiLevel() {
        throw new UnsupportedOperationException();
    }

    public static boolean isAtLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    /** Storage volumes are mounted under /storage from API 17 on. */
    public static boolean hasStorageDirectory() {
        return isAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1);
    }

    /** Before API 23 some devices mount USB storage under fixed /mnt paths that StorageManager misses. */
    public static boolean hasUsbStorageMounts() {
        return !isAtLeast(Build.VERSION_CODES.M);
    }

    /** The Gallery3D crop activity exists from API 14 up to API 17. */
    public static boolean useGallery3dCrop() {
        return isAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH) && !isAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2);
    }

    /** From API 17 on, emulated storage paths differ from the paths the media store records. */
    public static boolean needsPathResolution() {
        return isAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1);
    }

    /**
     * The app's "version name" and "version code".
     */
    public static Map<String, Object> getVersionInfo(Context context) throws PackageManager.NameNotFoundException {
        final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        final Map<String, Object> result = new HashMap<>();
        result.put("version name", info.versionName);
        result.put("version code", info.versionCode);
        return result;
    }
}

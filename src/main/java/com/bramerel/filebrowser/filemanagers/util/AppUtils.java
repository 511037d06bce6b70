package com.bramerel.filebrowser.filemanagers.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bramerel.filebrowser.filemanagers.ASTRO;

import unnamed.Logs;

/**
 * Facts about the app build and the device it runs on.
 */
public final class AppUtils {

    private AppUtils() {
        throw new UnsupportedOperationException();
    }

    /** The search index is left out on low-RAM devices. */
    public static boolean isSearchIndexDisabled() {
        final ActivityManager manager =
                (ActivityManager) ASTRO.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        return manager != null && manager.isLowRamDevice();
    }

    /** The version name and code, e.g. "4.1.2 (412)"; empty if the package is not found. */
    public static String getBuildVersion(Context context) {
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            Logs.error(AppUtils.class, e);
            return "";
        }
    }
}

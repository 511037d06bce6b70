/*
 * Reads the host app's context, package name and version name once at construction and hands them
 * out through plain getters.
 */
package com.lorsatia.tbird.core;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app that hosts the tracking SDK.
 */
public class AppInfo {

    private final Context context;
    private final String packageName;
    private final String versionName;

    public AppInfo(Context context) {
        // Keeps the application context when there is one, so the object does not hold on to an
        // activity. Otherwise it keeps the given context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.packageName = context.getPackageName();
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // version stays unknown
        }
        // This stays null when the package manager cannot find the package, so getVersionName can
        // return null.
        this.versionName = version;
    }

    public Context getContext() {
        return context;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }
}

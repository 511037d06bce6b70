/*
 * Static helpers built on a shared PackageManager: one starts the system installer for an APK Uri,
 * the other reads when this app was first installed.
 */
package com.bramerel.filebrowser.filemanagers.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.bramerel.filebrowser.filemanagers.ASTRO;

import unnamed.MimeType;

public final class PackageHelper {

    public static final PackageManager packageManager = ASTRO.getInstance().getPackageManager();

    public static void installApk(Context context, Uri packageUri) {
        Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");

        // A context that is not an Activity can only start an activity in a new task, so
        // FLAG_ACTIVITY_NEW_TASK is added.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // On API 24 and above, the Uri and the APK MIME type are set together, and read and write
        // grants are added for the Uri. Older releases set only the data Uri.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setType("application/vnd.android.package-archive");
            intent.setDataAndType(packageUri, MimeType.APK.toString());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

       } else {
            intent.setData(packageUri);

        }

        context.startActivity(intent);
    }

    public static long getFirstInstallTime(PackageManager packageManager) {
        try {
            return packageManager.getPackageInfo(ASTRO.getInstance().getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException swallowed) {
            swallowed.printStackTrace();
            return 0L;
        }
    }
}

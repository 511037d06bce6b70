/*
 * Loads a PackageInfo on a background thread for the details screen. A file Uri parses the APK at
 * the Uri's path. A content Uri parses the APK at the local path string instead. A package Uri
 * looks up an installed package by name. With no Uri at all, only the local path is parsed.
 * Afterwards the APK file's size is stored in the application metadata for the APP_INFO group. Any
 * exception returns null, which PackageDetailsFragment treats as a failed load.
 */
package com.bramerel.filebrowser.filemanagers.apps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

import unnamed.AsyncLoader;
import unnamed.Logs;

public class PackageLoader extends AsyncLoader<PackageInfo> {
    private final Uri uri;
    private final String localUri;

    public PackageLoader(Context context, Uri uri, String localUri) {
        super(context);
        this.uri = uri;
        this.localUri = localUri;
    }


    @Override
    public PackageInfo loadInBackground() {
        try {
            PackageInfo packageInfo = null;

            if (uri != null) {

                String string = uri.getScheme();
                int schemeType = -1;
                // Switches on the scheme's hashCode, and each case confirms the match with equals.
                // The result is 0 for file, 1 for content, 2 for package and -1 for anything else.
                // A null scheme throws here, and the catch below turns that into a null result.
                switch (string.hashCode()) {
                    case -807062458: {
                        if (string.equals("package")) {
                            schemeType = 2;
                        }
                        break;
                    }
                    case 3143036: {
                        if (string.equals("file")) {
                            schemeType = 0;
                        }
                        break;
                    }
                    case 951530617: {
                        if (string.equals("content")) {
                            schemeType = 1;
                        }
                        break;
                    }
                }

                if (schemeType == 0) {
                    packageInfo = PackageHelper.packageManager.getPackageArchiveInfo(uri.getPath(),
                            PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS
                                    | PackageManager.GET_INTENT_FILTERS | PackageManager.GET_PERMISSIONS);
                } else if (schemeType == 1) {
                    packageInfo = PackageHelper.packageManager.getPackageArchiveInfo(Uri.parse(localUri).getPath(),
                            PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS
                                    | PackageManager.GET_INTENT_FILTERS | PackageManager.GET_PERMISSIONS);
                } else if (schemeType == 2) {
                    // For a Uri such as package:com.example.app, the scheme-specific part is the
                    // package name.
                    packageInfo = PackageHelper.packageManager.getPackageInfo(uri.getSchemeSpecificPart(),
                            PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS
                                    | PackageManager.GET_INTENT_FILTERS | PackageManager.GET_PERMISSIONS);
                } else {
                    Logs.warn(this, "Invalid uri: ", uri);
                }
            }

            // The local path is parsed on its own only when no Uri was given.
            if (uri == null && localUri != null) {
                packageInfo = PackageHelper.packageManager.getPackageArchiveInfo(Uri.parse(localUri).getPath(),
                        PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS
                                | PackageManager.GET_INTENT_FILTERS | PackageManager.GET_PERMISSIONS);
            }

            if (packageInfo != null && packageInfo.applicationInfo != null) {

                // Creates metaData if it is missing, so the size can be stored below.
                if (packageInfo.applicationInfo.metaData == null) {
                    packageInfo.applicationInfo.metaData = new Bundle();
                }

                // For a local path or a content Uri, both source directories are pointed at the
                // local file. The length measured below is then that APK's size, and the
                // PackageManager reads an archive's icon and label through these fields.
                if (localUri != null || "content".equals(uri.getScheme())) {
                    packageInfo.applicationInfo.sourceDir = Uri.parse(localUri).getPath();
                    packageInfo.applicationInfo.publicSourceDir = Uri.parse(localUri).getPath();
                }

                File file = new File(packageInfo.applicationInfo.sourceDir);
                // File.length() returns 0 for a missing file, so an unreadable path is recorded as
                // size 0.
                packageInfo.applicationInfo.metaData.putLong("com.filemanager.explorer.APK_SIZE", file.length());
            }
            return packageInfo;
        } catch (Exception swallowed) {
            Logs.debug(this, swallowed, "Failed to load package info");
            return null;
        }
    }
}

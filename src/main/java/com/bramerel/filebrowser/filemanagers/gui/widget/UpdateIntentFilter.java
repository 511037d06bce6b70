/*
 * Builds one filter for the package added, replaced and removed broadcasts.
 */
package com.bramerel.filebrowser.filemanagers.gui.widget;

import android.content.Intent;
import android.content.IntentFilter;

/**
 * Matches the installs, updates and removals of packages.
 */
public final class UpdateIntentFilter {

    private UpdateIntentFilter() {
    }

    public static IntentFilter create() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // These broadcasts carry a package: data uri, so without the scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
        return filter;
    }
}

/*
 * Indexes locations off the main thread as an AsyncTask. When Uris are passed, it hands each one
 * in order to IndexUtil.indexUri. Otherwise it indexes the single target of every cloud account,
 * only while FeatureFlags reports flag 1 enabled, and then the target of every local and network
 * shortcut. Cancellation is checked before each Uri, so a cancel stops between Uris, and
 * onCancelled logs the time.
 */
package com.bramerel.filebrowser.filemanagers.filesystem.index;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.util.FeatureFlags;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import unnamed.CloudAccount;
import unnamed.LocationShortcut;
import unnamed.Logs;
import unnamed.ShortcutManager;

public class BackgroundIndexTask extends AsyncTask<Uri, Void, Void> {

    /**
     * Package-private; IndexJobService in this package subclasses it anonymously.
     */
    BackgroundIndexTask() {}

    @Override
    protected Void doInBackground(Uri... params) {

        // Calling execute() with no arguments yields an empty array, which falls through to the
        // all-locations path.
        if (params != null && params.length > 0) {

            IndexLogger.logMessage("--- BackgroundIndexAsyncTask running with supplied Uris");

            for (Uri uri : params) {
                if (isCancelled()) break;
                IndexUtil.indexUri(this, uri);
            }

            return null;
        }

        IndexLogger.logMessage("--- BackgroundIndexAsyncTask running for all connected Locations");

        List<CloudAccount> accounts = ShortcutManager.getAccountShortcuts();
        List<LocationShortcut>     locations = ShortcutManager.getLocalAndNetwork((Context) ASTRO.j(), (SQLiteDatabase) null);

        if (FeatureFlags.isEnabled(ASTRO.j(), 1)) {
            for (CloudAccount account : accounts) {

                if (isCancelled()) break;

                IndexUtil.indexUri(this, account.getSingleTarget());
            }
        }

        for (LocationShortcut shortcut : locations) {

            if (isCancelled()) break;

            IndexUtil.indexUri(this, shortcut.getSingleTarget());
        }

        return null;
    }

    @Override
    protected void onCancelled(Void aVoid) {
        super.onCancelled(aVoid);

        Logs.debug("BckgrdIndexTask", "<-> onCancelled()");
        IndexLogger.logMessage(String.format(Locale.CANADA, "<--> AsyncTask cancelled at %s",
                Calendar.getInstance().getTime().toString()));
    }
}

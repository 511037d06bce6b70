package com.bramerel.filebrowser.filemanagers.gui;

import com.google.common.base.Strings;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;

import unnamed.Analytics;
import unnamed.Logs;

/**
 * Reads the daily link from the remote configuration on a worker thread and keeps it under
 * "dialy_link_key" in the app preferences. Nothing is kept while the configuration has none.
 */
public class DailyLinkTask {

    public void start(final Void... params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String link = Analytics.getInstance().getRemoteString(Analytics.Provider.Firebase, "daily_link", null);
                Logs.debug(DailyLinkTask.class, "daily link: ", link);
                if (!Strings.isNullOrEmpty(link)) {
                    FileManagerSettings.getPreferences().edit().putString("dialy_link_key", link).apply();
                }
            }
        }, "DailyLinkTask").start();
    }
}

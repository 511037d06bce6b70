package com.bramerel.filebrowser.filemanagers.gui.widget;

import android.content.IntentFilter;

/**
 * Matches the app's own request to reload its lists, sent with {@link #ACTION_RELOAD}.
 */
public final class ReloadIntentFilter {

    public static final String ACTION_RELOAD = "com.filemanager.explorer.action.RELOAD";

    private ReloadIntentFilter() {
    }

    public static IntentFilter create() {
        return new IntentFilter(ACTION_RELOAD);
    }
}

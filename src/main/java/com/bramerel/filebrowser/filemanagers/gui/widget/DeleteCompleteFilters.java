package com.bramerel.filebrowser.filemanagers.gui.widget;

import android.content.IntentFilter;

/**
 * Matches the broadcast sent when a delete has finished.
 */
public final class DeleteCompleteFilters {

    public static final String ACTION = "com.bramerel.filebrowser.filemanagers.DELETE_COMPLETE";

    private DeleteCompleteFilters() {
    }

    public static IntentFilter create() {
        return new IntentFilter(ACTION);
    }
}

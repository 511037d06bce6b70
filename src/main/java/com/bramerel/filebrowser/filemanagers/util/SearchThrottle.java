package com.bramerel.filebrowser.filemanagers.util;

/**
 * Called once per step of a file walk: stops a cancelled search and lets other threads run.
 */
public final class SearchThrottle {

    private SearchThrottle() {
        throw new UnsupportedOperationException();
    }

    public static void checkInterrupted() {
        CancelCheck.check();
        Thread.yield();
    }
}

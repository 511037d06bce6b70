package com.bramerel.filebrowser.filemanagers.util;

import java.util.concurrent.CancellationException;

/**
 * The cancellation point of long-running loops such as copies and scans.
 */
public final class CancelCheck {

    private CancelCheck() {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws CancellationException once the current thread has been interrupted, e.g. by a
     * cancelled job. The interrupt flag stays set.
     */
    public static void check() {
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException("Interrupted");
        }
    }
}

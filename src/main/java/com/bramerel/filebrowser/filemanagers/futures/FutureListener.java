package com.bramerel.filebrowser.filemanagers.futures;

/**
 * Told on the main thread when an ObservableFuture it listens to completes, once per completion
 * until reset.
 */
public abstract class FutureListener<T> {
    private boolean notified;

    protected abstract void onResult();

    /** Lets the listener be told again, e.g. for a new load. */
    public void reset() {
        notified = false;
    }

    final void notifyResult() {
        if (!notified) {
            notified = true;
            onResult();
        }
    }
}

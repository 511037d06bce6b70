/*
 * Keeps a result and a list of listeners, and on complete() notifies each listener on the main
 * thread unless the future was cancelled by then. The result is volatile because a worker thread
 * sets it and the main thread reads it.
 */
package com.bramerel.filebrowser.filemanagers.futures;

import android.os.Handler;
import android.os.Looper;

import com.google.common.base.Optional;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A future with a result and listeners. complete() tells the listeners on the main thread,
 * unless the future was cancelled.
 */
public abstract class ObservableFuture<T> implements Future<T> {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Copy-on-write, so listeners may be added or removed while a notification loop runs.
     */
    private final List<FutureListener<?>> listeners = new CopyOnWriteArrayList<>();
    private volatile Optional<T> result = Optional.absent();
    protected volatile boolean cancelled;

    /** Absent until a non-null result is set. */
    public Optional<T> getResult() {
        return result;
    }

    protected void setResult(T value) {
        result = Optional.fromNullable(value);
    }

    public void addListener(FutureListener<?> listener) {
        listeners.add(listener);
    }

    public void removeListener(FutureListener<?> listener) {
        listeners.remove(listener);
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    protected void complete() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not when complete() is called, so a cancel in
                // between still suppresses the notification.
                if (!cancelled) {
                    for (FutureListener<?> listener : listeners) {
                        listener.notifyResult();
                    }
                }
            }
        });
    }

    /**
     * On the main thread this runs inline, so the listeners are told before complete() returns.
     */
    static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}

package com.bramerel.filebrowser.filemanagers.futures;

import java.util.concurrent.ThreadPoolExecutor;

import unnamed.ExceptionHandler;

/**
 * Runs computeResult on the executor of the subclass. After a normal return onFinished runs on
 * the worker thread; a failure goes to onError on the main thread, where the default hands it to
 * ExceptionHandler, which may start this future again.
 */
public abstract class TaskFuture<T> extends ObservableFuture<T> {
    private java.util.concurrent.Future<?> task;
    private volatile int generation;

    /** Does the work and calls setResult. */
    protected abstract void computeResult() throws Exception;

    protected abstract ThreadPoolExecutor getExecutor();

    /** Runs on the worker thread after computeResult returned normally. */
    protected void onFinished() {
    }

    protected void onError(Exception err) {
        ExceptionHandler.handle(err, this);
    }

    @Override
    public void start() {
        cancelled = false;
        setResult(null);
        final int run = ++generation;
        task = getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    computeResult();
                    if (!cancelled) {
                        onFinished();
                    }
                } catch (final Exception e) {
                    if (!cancelled) {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                onError(e);
                                if (run == generation) {
                                    complete();
                                }
                            }
                        });
                        return;
                    }
                }
                complete();
            }
        });
    }

    /** Interrupts the work if it is running; listeners are not told. */
    @Override
    public void cancel() {
        super.cancel();
        if (task != null) {
            task.cancel(true);
        }
    }
}

package com.bramerel.filebrowser.filemanagers.futures;

import android.os.Process;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * A TaskFuture that runs on a shared background pool unless the subclass names its own.
 */
public abstract class AsyncFuture<T> extends TaskFuture<T> {
    private static final ThreadPoolExecutor defaultExecutor =
            ThreadPools.newThreadPool(2, Process.THREAD_PRIORITY_BACKGROUND);

    @Override
    protected ThreadPoolExecutor getExecutor() {
        return defaultExecutor;
    }
}

package com.bramerel.filebrowser.filemanagers.futures;

import android.os.Process;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread pools whose threads run at an Android thread priority.
 */
public final class ThreadPools {
    private static final AtomicInteger poolCount = new AtomicInteger();

    private ThreadPools() {
        throw new UnsupportedOperationException();
    }

    /**
     * At most threads threads at the given android.os.Process priority (e.g. 19, the lowest).
     * Idle threads end after 30 seconds; extra tasks wait in an unbounded queue.
     */
    public static ThreadPoolExecutor newThreadPool(int threads, final int priority) {
        final String prefix = "pool-" + poolCount.incrementAndGet() + "-";
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    private final AtomicInteger threadCount = new AtomicInteger();

                    @Override
                    public Thread newThread(final Runnable runnable) {
                        return new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Process.setThreadPriority(priority);
                                runnable.run();
                            }
                        }, prefix + threadCount.incrementAndGet());
                    }
                });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}

package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs doInBackground on a thread of its own. Unlike android.os.AsyncTask the tasks do not run
 * one after another, so a task that blocks (a pipe reader) never holds up the others.
 */
public abstract class AsyncTask2<Params, Progress, Result> {
    private static final AtomicInteger threadCount = new AtomicInteger();

    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AsyncTask2 #" + threadCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private Future<Result> future;

    protected abstract Result doInBackground(Params... params);

    /**
     * Starts the task; a task runs once.
     */
    @SafeVarargs
    public final synchronized AsyncTask2<Params, Progress, Result> execute(final Params... params) {
        if (future != null) {
            throw new IllegalStateException("Cannot execute task: the task has already been executed");
        }
        future = executor.submit(() -> doInBackground(params));
        return this;
    }

    /**
     * Cancels the task, interrupting its thread if mayInterruptIfRunning.
     *
     * @return false if the task had not started or had already finished
     */
    public final synchronized boolean cancel(boolean mayInterruptIfRunning) {
        return future != null && future.cancel(mayInterruptIfRunning);
    }
}

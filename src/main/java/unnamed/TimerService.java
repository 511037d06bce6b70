/*
 * Wraps a task and its timing in an UpdateTimer and schedules it on one executor thread, which is
 * created lazily and dropped by shutdown.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs UpdateTimers on one background thread.
 */
public class TimerService {

    private ScheduledExecutorService executor;

    public UpdateTimer scheduleRepeating(Runnable task, long delayMillis, long intervalMillis) {
        return new UpdateTimer(task, delayMillis, intervalMillis);
    }

    /**
     * Starts the timer; without repeat it runs once.
     */
    public synchronized void startTimer(UpdateTimer timer, boolean repeat) {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        // Cancelling first leaves each timer with at most one scheduled future.
        cancel(timer);
        // A fixed-rate schedule needs both repeat and a positive interval; otherwise the task runs
        // once after the delay.
        timer.future = repeat && timer.intervalMillis > 0
                ? executor.scheduleAtFixedRate(timer.task, timer.delayMillis, timer.intervalMillis, TimeUnit.MILLISECONDS)
                : executor.schedule(timer.task, timer.delayMillis, TimeUnit.MILLISECONDS);
    }

    public synchronized void cancel(UpdateTimer timer) {
        if (timer.future != null) {
            // With false, a run already in progress finishes; only later runs stop.
            timer.future.cancel(false);
            timer.future = null;
        }
    }

    /**
     * Cancels every timer.
     */
    public synchronized void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
            // Clearing the field makes the next startTimer create a fresh executor.
            executor = null;
        }
    }
}

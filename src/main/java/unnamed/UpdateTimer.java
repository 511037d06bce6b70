package unnamed;

import java.util.concurrent.ScheduledFuture;

/**
 * A schedule of an UpdateTask: first run after the delay, then every interval.
 */
public class UpdateTimer {

    final Runnable task;
    final long delayMillis;
    final long intervalMillis;
    ScheduledFuture<?> future;

    UpdateTimer(Runnable task, long delayMillis, long intervalMillis) {
        this.task = task;
        this.delayMillis = delayMillis;
        this.intervalMillis = intervalMillis;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }
}

/*
 * Thread whose OS priority can be set before or after it starts: setThreadPriority stores the
 * value and applies it at once only after run has recorded the thread id.
 */
package unnamed;

import android.os.Process;

public class PriorityThread extends Thread {
    int priority;
    int tid = -1;

    public PriorityThread(Runnable runnable) {
        super(runnable);
    }

    synchronized public int getTid() {
        return tid;
    }

    @Override
    public void run() {
        // Shares the lock with setThreadPriority, so a concurrent call sees either the stored
        // value applied here or the recorded tid.
        synchronized (this) { // synchronized with setThreadPriority
            tid = Process.myTid();
            Process.setThreadPriority(getTid(), priority);
        }
        super.run();
    }

    synchronized public void setThreadPriority(int priority) {
        this.priority = priority;
        if (getTid() >= 0) {
            Process.setThreadPriority(getTid(), priority);
        }
    }
}

package unnamed;

import android.os.Process;

/**
 * An Android thread priority (android.os.Process values).
 */
public enum ThreadPriority {
    BACKGROUND(Process.THREAD_PRIORITY_BACKGROUND);

    private final int value;

    ThreadPriority(int value) {
        this.value = value;
    }

    /** Sets the calling thread to this priority. */
    public void apply() {
        Process.setThreadPriority(value);
    }
}

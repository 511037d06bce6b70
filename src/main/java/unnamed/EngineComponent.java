package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * A part of the tracking engine with its own message thread. It is attached to a
 * ContextProvider, which gives it the services, the stats store and the timers.
 */
public abstract class EngineComponent implements Cancellable {

    /** Message that replays the oldest pending broadcast intent. */
    static final int MESSAGE_BROADCAST = 1001;

    protected final List<EngineListener> listeners = new ArrayList<>();
    protected final List<ItemCallback> observers = new ArrayList<>();

    private ContextProvider contextProvider;
    private HandlerThread thread;
    private Handler handler;
    private boolean loaded;
    private volatile boolean cancelled;
    private final Deque<Intent> pendingIntents = new ArrayDeque<>();

    /**
     * Same as onAttach.
     */
    public synchronized void initialize(ContextProvider contextProvider) throws EngineException {
        onAttach(contextProvider);
    }

    /**
     * Starts the message thread; the component counts as loaded from here on.
     */
    public synchronized void onAttach(ContextProvider contextProvider) throws EngineException {
        if (contextProvider == null || contextProvider.getContext() == null) {
            throw new EngineException("No context to attach " + getClass().getSimpleName() + " to");
        }
        this.contextProvider = contextProvider;
        cancelled = false;
        thread = new HandlerThread(getClass().getSimpleName());
        thread.start();
        handler = new Handler(thread.getLooper(), this::handleMessage);
        loaded = true;
    }

    /**
     * Same as release.
     */
    public void destroy() {
        release();
    }

    /**
     * Cancels running work and stops the message thread.
     */
    public void release() {
        cancelled = true;
        synchronized (this) {
            if (thread != null) {
                thread.quitSafely();
            }
            thread = null;
            handler = null;
            loaded = false;
        }
    }

    /**
     * @return true when the message was handled here
     */
    protected boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Queues a message for the component's thread; ignored while not attached.
     */
    public void sendMessage(int what) {
        Handler current;
        synchronized (this) {
            current = handler;
        }
        if (current != null) {
            current.sendEmptyMessage(what);
        }
    }

    /**
     * Queues the intent for handleBroadcast on the component's thread, after those posted before it.
     */
    public void postBroadcast(Intent intent) {
        synchronized (this) {
            pendingIntents.add(intent);
        }
        sendMessage(MESSAGE_BROADCAST);
    }

    /**
     * Takes the intent off the pending queue; subclasses act on it.
     */
    public void handleBroadcast(Intent intent) {
        synchronized (this) {
            pendingIntents.remove(intent);
        }
    }

    protected synchronized Intent getPendingIntent() {
        return pendingIntents.peek();
    }

    public void addListener(EngineListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(EngineListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public synchronized boolean isLoaded() {
        return loaded;
    }

    public boolean isStarted() {
        return isLoaded();
    }

    public boolean isPaused() {
        ContextProvider provider = contextProvider;
        return provider == null || provider.isPaused();
    }

    public boolean isEnabled() {
        return isLoaded() && !isPaused();
    }

    @Override
    public boolean isCancelled() {
        ContextProvider provider = contextProvider;
        return cancelled || (provider != null && provider.isCancelled());
    }

    public ContextProvider getContextProvider() {
        return contextProvider;
    }

    public ContextProvider getEngine() {
        return contextProvider;
    }

    public Context getContext() {
        return contextProvider == null ? null : contextProvider.getContext();
    }

    public Object getService(int id) {
        return contextProvider == null ? null : contextProvider.getService(id);
    }

    public StatsLookup getStatsLookup() {
        return contextProvider == null ? null : contextProvider.getStatsLookup();
    }

    public TimerService getTimerService() {
        return contextProvider == null ? null : contextProvider.getTimerService();
    }
}

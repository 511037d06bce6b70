/*
 * Holds the shared objects that engine parts reach through one reference: the application context,
 * one StatsLookup, a TimerService, and the config, network-state and Wi-Fi services, all built in
 * the constructor. getService maps the SERVICE_ ids to those objects, with app versions coming
 * from the AppVersionCache singleton. Components registered by id sit in a map that is locked on
 * each access. The pause, state and cancellation flags are volatile so other threads see changes,
 * and cancel also shuts the timers down.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;

import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileSubscriber;
import com.lorsatia.tbird.core.engine.persistentStore.entities.PlanConfig;

/**
 * What the engine components run on: the context, the stats store, the timers and the services
 * (0 config, 1 network state, 2 app versions, 3 Wi-Fi).
 */
public class ContextProvider implements Cancellable {

    public static final int SERVICE_CONFIG = 0;
    public static final int SERVICE_NETWORK_STATE = 1;
    public static final int SERVICE_APP_VERSIONS = 2;
    public static final int SERVICE_WIFI = 3;

    private final Context context;
    private final StatsLookup statsLookup;
    private final TimerService timerService = new TimerService();
    private final ConfigSource config;
    private final NetworkState networkState;
    private final WifiService wifiService;
    private final SparseArray<EngineComponent> components = new SparseArray<>();
    private final long startTime = System.currentTimeMillis();
    private volatile boolean cancelled;
    private volatile boolean paused;
    private volatile byte state;

    public ContextProvider(Context context) {
        // The application context is kept because it outlives any activity; the given context is
        // used only when it returns none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        statsLookup = new StatsLookup(this.context);
        // The services are handed this provider before the constructor returns. Of the fields they
        // can reach through it, context and statsLookup are already set at this point.
        config = new ConfigSource(this);
        networkState = new NetworkState(this);
        wifiService = new WifiService(this);
    }

    public Context getContext() {
        return context;
    }

    public StatsLookup getStatsLookup() {
        return statsLookup;
    }

    /** The SDK's settings live in the stats store. */
    public StatsLookup getSettings() {
        return statsLookup;
    }

    public TimerService getTimerService() {
        return timerService;
    }

    public ConfigSource getConfig() {
        return config;
    }

    public Object getService(int id) {
        switch (id) {
            case SERVICE_CONFIG:
                return config;
            case SERVICE_NETWORK_STATE:
                return networkState;
            case SERVICE_APP_VERSIONS:
                return AppVersionCache.getInstance();
            case SERVICE_WIFI:
                return wifiService;
            // Ids other than the four SERVICE_ constants give null.
            default:
                return null;
        }
    }

    /**
     * SparseArray is not thread-safe, so putComponent and getComponent both lock on this provider.
     */
    public synchronized void putComponent(int id, EngineComponent component) {
        components.put(id, component);
    }

    public synchronized EngineComponent getComponent(int id) {
        return components.get(id);
    }

    public MobileSubscriber getProfile() {
        return networkState.getProfile();
    }

    /** Attribution is kept per subscriber. */
    public String getAttributionId() {
        MobileSubscriber subscriber = getProfile();
        // With no subscriber profile, the attribution id is the literal "-1".
        return subscriber == null ? "-1" : subscriber.getHashedImsi();
    }

    public PlanConfig getPlanConfig(String planModeType, boolean roaming) {
        return statsLookup.getPlanConfig(planModeType, roaming);
    }

    public long getStartTime() {
        return startTime;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /** Cancels running work and stops the timers. */
    public void cancel() {
        // Nothing in this class clears cancelled again, so after cancel the provider stays
        // cancelled and its timers stay shut down.
        cancelled = true;
        timerService.shutdown();
    }
}

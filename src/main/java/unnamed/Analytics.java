package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide analytics: sets up the platforms, keeps the initialized/ready state, the user properties
 * and the listeners, and hands events to the platforms. Events and properties that come before
 * initialize() are kept and handed over then.
 */
public final class Analytics {

    public enum Provider {
        Firebase
    }

    public enum Section {
        APP_MANAGER
    }

    private static Analytics instance;

    private final Map<Provider, AnalyticsPlatform> platforms = new EnumMap<>(Provider.class);
    private final List<AnalyticsPlatform.Listener> listeners = new ArrayList<>();
    private final Map<String, String> userProperties = new LinkedHashMap<>();
    private final List<Object[]> pendingEvents = new ArrayList<>();
    private boolean initialized;
    private boolean ready;

    private Analytics() {
    }

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** True once the remote values have been synced after initialize(). */
    public boolean isReady() {
        return ready;
    }

    /**
     * Sets up the platforms once with the device id, a status number and the consent. The remote
     * values then sync on the next turn of the main loop, after which every listener, listener
     * included, is told that analytics is ready.
     */
    public synchronized void initialize(Context context, String id, int status, ConsentData consentData,
                                        AnalyticsPlatform.Listener listener) {
        addListener(listener);
        if (initialized) {
            if (ready && listener != null) {
                listener.onAnalyticsReady(platforms.get(Provider.Firebase));
            }
            return;
        }
        final FirebasePlatform firebase = new FirebasePlatform();
        firebase.initialize(context, id, status, consentData);
        platforms.put(firebase.getType(), firebase);
        initialized = true;

        for (Map.Entry<String, String> property : userProperties.entrySet()) {
            firebase.setProperty(property.getKey(), property.getValue());
        }
        for (Object[] event : pendingEvents) {
            firebase.logEvent((AnalyticsEvent) event[0], (Bundle) event[1]);
        }
        pendingEvents.clear();

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onSynced(firebase);
            }
        });
    }

    private void onSynced(AnalyticsPlatform platform) {
        ready = true;
        // A copy, as listeners remove themselves while being told.
        for (AnalyticsPlatform.Listener listener : new ArrayList<>(listeners)) {
            listener.onAnalyticsReady(platform);
        }
    }

    public synchronized void addListener(AnalyticsPlatform.Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(AnalyticsPlatform.Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Keeps the property and sets it on the provider's platform once that exists.
     */
    public synchronized void setUserProperty(Provider provider, String key, String value) {
        userProperties.put(key, value);
        AnalyticsPlatform platform = platforms.get(provider);
        if (platform != null) {
            platform.setProperty(key, value);
        }
    }

    public synchronized void logEvent(AnalyticsEvent event, Bundle params) {
        if (!initialized) {
            pendingEvents.add(new Object[]{event, params});
            return;
        }
        for (AnalyticsPlatform platform : platforms.values()) {
            platform.logEvent(event, params);
        }
    }

    /**
     * Values go in as "value", "value2", "value3", ...
     */
    public void logEvent(AnalyticsEvent event, String... values) {
        Bundle params = new Bundle();
        for (int i = 0; i < values.length; i++) {
            params.putString(i == 0 ? "value" : "value" + (i + 1), values[i]);
        }
        logEvent(event, params);
    }

    public void trackEvent(AnalyticsEvent event, String... values) {
        logEvent(event, values);
    }

    public void trackTiming(AnalyticsEvent event, long millis) {
        Bundle params = new Bundle();
        params.putLong("time_ms", millis);
        logEvent(event, params);
    }

    public void trackSectionEvent(AnalyticsEvent event, Section section) {
        Bundle params = new Bundle();
        params.putString("section", section.name());
        logEvent(event, params);
    }

    /** The provider's remote value, or defaultValue before the platform exists. */
    public synchronized boolean getBoolean(Provider provider, String key, boolean defaultValue) {
        AnalyticsPlatform platform = platforms.get(provider);
        return platform != null ? platform.getBoolean(key, defaultValue) : defaultValue;
    }

    public synchronized int getInt(Provider provider, String key, int defaultValue) {
        AnalyticsPlatform platform = platforms.get(provider);
        return platform != null ? (int) platform.getLong(key, defaultValue) : defaultValue;
    }

    public synchronized String getRemoteString(Provider provider, String key, String defaultValue) {
        AnalyticsPlatform platform = platforms.get(provider);
        return platform != null ? platform.getString(key, defaultValue) : defaultValue;
    }
}

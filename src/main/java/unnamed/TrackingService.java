package unnamed;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lorsatia.tbird.core.AppInfo;
import com.lorsatia.tbird.sdk.broadcastreceiver.TweetyBirdBroadcastReceiver;

/**
 * Runs the tracking engine: the app version cache and the data usage engine on one
 * ContextProvider.
 */
public class TrackingService {

    private static TrackingService instance;

    private ContextProvider contextProvider;
    private SdkSettings settings;
    private BroadcastReceiver receiver;

    public static synchronized TrackingService getInstance() {
        if (instance == null) {
            instance = new TrackingService();
        }
        return instance;
    }

    /**
     * Starts the engine for the app unless it runs already; the first update books the traffic
     * since the last run.
     *
     * @param uninstall stored as "uninstall_tracking"
     * @param installer stored as "installer" when not -1
     * @return whether the engine runs
     */
    public synchronized boolean startTracking(AppInfo currentApp, SdkSettings settings, boolean uninstall, int installer) {
        if (isRunning()) {
            return true;
        }
        ContextProvider provider = new ContextProvider(currentApp.getContext());
        try {
            StatsLookup lookup = provider.getStatsLookup();
            lookup.putString("uninstall_tracking", String.valueOf(uninstall));
            if (installer != -1) {
                lookup.putString("installer", String.valueOf(installer));
            }
            AppVersionCache.getInstance().initialize(provider);
            DataUsageEngine engine = DataUsageEngine.getInstance();
            engine.initialize(provider);
            provider.putComponent(0, engine);
            engine.sendMessage(1337);
        } catch (EngineException | RuntimeException e) {
            DebugLog.log("startTracking failed: %s", e.getMessage());
            provider.cancel();
            return false;
        }
        this.contextProvider = provider;
        this.settings = settings;
        // From SDK 26 on a manifest receiver gets no package or connectivity broadcasts, so the
        // receiver is registered for them while the engine runs.
        receiver = new TweetyBirdBroadcastReceiver();
        IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packages.addDataScheme("package");
        provider.getContext().registerReceiver(receiver, packages);
        provider.getContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return true;
    }

    /**
     * Package and connectivity broadcasts go to the engine.
     */
    public synchronized void handleIntent(Intent intent) {
        if (!isRunning() || intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        if (action.startsWith("android.intent.action.PACKAGE_") || action.equals(Intent.ACTION_LOCALE_CHANGED)) {
            AppVersionCache.getInstance().postBroadcast(intent);
        } else {
            ((NetworkState) contextProvider.getService(ContextProvider.SERVICE_NETWORK_STATE)).refresh();
            ((WifiService) contextProvider.getService(ContextProvider.SERVICE_WIFI)).refresh();
            DataUsageEngine.getInstance().sendMessage(4);
        }
    }

    /**
     * Stops the engine and its timers; the data usage engine records its health check time.
     */
    public synchronized void stop() {
        if (!isRunning()) {
            return;
        }
        contextProvider.getContext().unregisterReceiver(receiver);
        receiver = null;
        DataUsageEngine.getInstance().destroy();
        AppVersionCache.getInstance().release();
        contextProvider.cancel();
        contextProvider = null;
    }

    public synchronized boolean isRunning() {
        return contextProvider != null;
    }

    public synchronized SdkSettings getSettings() {
        return settings;
    }

    public synchronized ContextProvider getContextProvider() {
        return contextProvider;
    }
}

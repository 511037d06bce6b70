package unnamed;

import android.content.Context;
import android.os.Bundle;

/**
 * One analytics service as Analytics sees it: user properties, events and remote config values.
 */
public abstract class AnalyticsPlatform {

    /**
     * Told when analytics is ready: set up and its remote values synced.
     */
    public interface Listener {
        void onAnalyticsReady(AnalyticsPlatform platform);
    }

    /**
     * A Listener that is told under the name of the remote-values sync.
     */
    public interface Callback extends Listener {
        void onVariableSyncCompleted(AnalyticsPlatform platform);

        @Override
        default void onAnalyticsReady(AnalyticsPlatform platform) {
            onVariableSyncCompleted(platform);
        }
    }

    protected boolean initialized;
    protected Context context;

    protected void setup(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public abstract void initialize(Context context, String id, int status, ConsentData consentData);

    public abstract void setProperty(String key, String value);

    /**
     * Hands the stored user properties to the service. The services are not rebuilt here, so
     * nothing leaves the device; the push is only logged.
     */
    protected void applyProperties() {
        Logs.verbose(getClass().getSimpleName(), "applyProperties()");
    }

    public abstract void logEvent(AnalyticsEvent event, Bundle bundle);

    public abstract Analytics.Provider getType();

    public abstract boolean getBoolean(String key, boolean defaultValue);

    public abstract long getLong(String key, long defaultValue);

    public abstract String getString(String key, String defaultValue);
}

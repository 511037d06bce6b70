/*
 * Reads and writes engine configuration values in the stats store reached through the
 * ContextProvider, and works out the SIM's home network. setConfigVersion writes the version and
 * then notifies the registered listeners. The getters return 0 until a value has been stored.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileNetwork;

/**
 * The engine's configuration, kept in the stats store. Version 1 asks for polling every 15 s.
 */
public class ConfigSource extends DataSourceAdapter {

    static final String KEY_CONFIG_VERSION = "config_version";
    static final String KEY_SCAN_COUNT = "scan_count";

    private final ContextProvider contextProvider;

    public ConfigSource(ContextProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public int getConfigVersion() {
        return contextProvider.getStatsLookup().getInt(KEY_CONFIG_VERSION, 0);
    }

    /**
     * Stores the version and tells the listeners.
     */
    public void setConfigVersion(int version) {
        contextProvider.getStatsLookup().putString(KEY_CONFIG_VERSION, String.valueOf(version));
        // Only listeners that are CallbackBase instances get onDataChanged; other ItemCallback
        // types are passed over.
        for (ItemCallback callback : getListeners()) {
            if (callback instanceof CallbackBase) {
                ((CallbackBase) callback).onDataChanged();
            }
        }
    }

    public int getScanCount() {
        return contextProvider.getStatsLookup().getInt(KEY_SCAN_COUNT, 0);
    }

    /**
     * The home network of the SIM, or null without one.
     */
    public MobileNetwork getOwner() {
        TelephonyManager telephony = (TelephonyManager) contextProvider.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony == null ? null : telephony.getSimOperator();
        // A SIM operator string is the three-digit MCC followed by the MNC, so fewer than five
        // characters cannot hold both. For example, "23415" splits into MCC "234" and MNC "15".
        if (operator == null || operator.length() < 5) {
            return null;
        }
        return contextProvider.getStatsLookup().getOrAddMobileNetwork(operator.substring(0, 3), operator.substring(3),
                telephony.getSimCountryIso());
    }
}

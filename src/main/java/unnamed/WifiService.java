package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Watches the Wi-Fi connection and tells its listeners when the access point changes.
 */
public class WifiService extends DataSourceAdapter {

    private final ContextProvider contextProvider;
    private String lastBssid;

    public WifiService(ContextProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    /**
     * The BSSID of the current access point, or null when not connected.
     */
    @SuppressWarnings("deprecation")
    public String getBssid() {
        WifiManager wifi = (WifiManager) contextProvider.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }

    /**
     * Reads the connection again; a new access point is reported to the listeners.
     */
    public void refresh() {
        String bssid = getBssid();
        boolean changed = bssid == null ? lastBssid != null : !bssid.equals(lastBssid);
        lastBssid = bssid;
        if (changed) {
            for (ItemCallback callback : getListeners()) {
                if (callback instanceof WifiCallback) {
                    ((WifiCallback) callback).onConnectionChanged();
                }
            }
        }
    }
}

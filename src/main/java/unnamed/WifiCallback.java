package unnamed;

/**
 * Told when the Wi-Fi connection changes.
 */
public interface WifiCallback extends ItemCallback {

    void onConnectionChanged();

    void onWifiReset();
}

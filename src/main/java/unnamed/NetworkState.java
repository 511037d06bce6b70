/*
 * Reports the device's network state from the platform ConnectivityManager and TelephonyManager,
 * fetched afresh from the context provider on every call. The connection type comes from the
 * active network's transports and tethering from tethered interface names matched by prefix.
 * refresh compares these with the values from the previous refresh and notifies ProgressCallback
 * listeners. The mobile operator code and a hashed subscriber id are turned into stored rows
 * through the provider's stats lookup.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileNetwork;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileSubscriber;
import com.lorsatia.tbird.core.engine.persistentStore.entities.Subscription;

import java.lang.reflect.Method;

/**
 * The current network: Wi-Fi or mobile, roaming, tethering, and the mobile network and subscriber
 * rows it maps to.
 */
public class NetworkState extends DataSourceAdapter {

    private final ContextProvider contextProvider;
    /**
     * Values seen by the previous refresh; they start false, so the first refresh reports any
     * connection or tethering already active as a change.
     */
    private boolean lastWifi;
    private boolean lastMobile;
    private boolean lastTethering;

    public NetworkState(ContextProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) contextProvider.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) contextProvider.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private boolean hasTransport(int transport) {
        ConnectivityManager connectivity = connectivity();
        // A missing connectivity service or no capabilities for the active network both count as
        // not having the transport.
        NetworkCapabilities capabilities = connectivity == null ? null
                : connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        return capabilities != null && capabilities.hasTransport(transport);
    }

    public boolean isWifiConnected() {
        return hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public boolean isMobileConnected() {
        return hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    public boolean isRoaming() {
        TelephonyManager telephony = telephony();
        return telephony != null && telephony.isNetworkRoaming();
    }

    /** Names of the tethered interfaces; the platform call is hidden, so none when it fails. */
    private String[] getTetheredInterfaces() {
        try {
            // Reached by reflection because the method is not in the public SDK; any failure, such
            // as a missing method or denied access, yields an empty array.
            Method method = ConnectivityManager.class.getMethod("getTetheredIfaces");
            String[] names = (String[]) method.invoke(connectivity());
            return names == null ? new String[0] : names;
        } catch (Exception | LinkageError e) {
            return new String[0];
        }
    }

    /**
     * Returns the first interface, in the platform's order, that starts with any of the prefixes,
     * or null when none does.
     */
    private String findTethered(String... prefixes) {
        for (String name : getTetheredInterfaces()) {
            for (String prefix : prefixes) {
                if (name.startsWith(prefix)) {
                    return name;
                }
            }
        }
        return null;
    }

    public String getUsbInterface() {
        return findTethered("rndis", "usb", "ncm");
    }

    public String getWifiInterface() {
        return findTethered("wlan", "ap", "softap", "swlan");
    }

    public boolean isUsbTethering() {
        return getUsbInterface() != null;
    }

    public boolean isWifiTethering() {
        return getWifiInterface() != null;
    }

    /**
     * Reads the state again and tells the listeners what changed: a new connection asks for an
     * update, tethering going on or off is reported as such.
     */
    public void refresh() {
        boolean wifi = isWifiConnected();
        boolean mobile = isMobileConnected();
        // USB and Wi-Fi tethering are merged into one flag, so listeners cannot tell which one
        // changed.
        boolean tethering = isUsbTethering() || isWifiTethering();
        boolean connectionChanged = wifi != lastWifi || mobile != lastMobile;
        boolean tetheringChanged = tethering != lastTethering;
        lastWifi = wifi;
        lastMobile = mobile;
        lastTethering = tethering;
        // Tethering takes precedence: if tethering and connection both changed in one refresh,
        // only the tethering event is sent. Listeners that are not ProgressCallback get nothing.
        for (ItemCallback callback : getListeners()) {
            if (callback instanceof ProgressCallback) {
                if (tetheringChanged) {
                    if (tethering) {
                        ((ProgressCallback) callback).setProgressVisible(true);
                    } else {
                        ((ProgressCallback) callback).onDismissed();
                    }
                } else if (connectionChanged) {
                    ((ProgressCallback) callback).onConfirm();
                }
            }
        }
    }

    /**
     * The subscriber id of the SIM, or "" when it cannot be read.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getSubscriberId() {
        try {
            TelephonyManager telephony = telephony();
            // Without the permission to read phone state the platform throws SecurityException,
            // which is caught below and reported as an empty id.
            String id = telephony == null ? null : telephony.getSubscriberId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The mobile network the device is on, or null when none is reported.
     */
    public MobileNetwork getAccount() {
        TelephonyManager telephony = telephony();
        String operator = telephony == null ? null : telephony.getNetworkOperator();
        // The operator string is the three-digit MCC followed by the MNC, so fewer than five
        // characters gives no usable code; for example "310260" splits into "310" and "260".
        if (operator == null || operator.length() < 5) {
            return null;
        }
        return contextProvider.getStatsLookup().getOrAddMobileNetwork(operator.substring(0, 3), operator.substring(3),
                telephony.getNetworkCountryIso());
    }

    /**
     * The subscriber of the SIM, by hashed subscriber id ("-1" when it cannot be read).
     */
    public MobileSubscriber getProfile() {
        String subscriberId = getSubscriberId();
        // Only a readable id is hashed; an empty one reaches the lookup as null.
        String hashed = subscriberId.isEmpty() ? null : HashUtils.sha256Hex(subscriberId);
        return contextProvider.getStatsLookup().getOrAddMobileSubscriber(hashed, getAccount());
    }

    public MobileSubscriber getCredential() {
        return getProfile();
    }

    /**
     * The subscriber on the current network; not stored.
     */
    public Subscription getSubscription() {
        // getProfile calls getAccount itself, so the network row is looked up twice while this
        // object is built.
        Subscription subscription = new Subscription();
        subscription.setSubscriber(getProfile());
        subscription.setNetwork(getAccount());
        return subscription;
    }
}

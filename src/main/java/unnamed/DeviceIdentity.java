package unnamed;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The app's view of the device as the tracking SDK stores it in the SettingsStore: guid, onboard
 * status, consent, consent version and network.
 */
public final class DeviceIdentity {

    private static boolean started;

    private DeviceIdentity() {
    }

    /**
     * Starts the consent loading once per process: ConsentManager waits for the store's next write,
     * which is the guid written here (a new one on the first start).
     */
    public static synchronized void initialize(Context context) {
        if (started) {
            return;
        }
        started = true;
        String guid = getInsightsId(context);
        if (guid == null || guid.isEmpty()) {
            guid = UUID.randomUUID().toString().replace("-", "");
        }
        ConsentManager.initialize(context, guid);
        ConsentManager.registerObserver(context);
        SettingsStore.putValue(context, "guid", guid);
    }

    /** The device guid, or null before it has been written. */
    public static String getInsightsId(Context context) {
        return SettingsStore.get(context, "guid");
    }

    /** The SDK's onboard status as stored, or null. */
    public static String getOnBoardStatus(Context context) {
        return SettingsStore.get(context, "onboard_status");
    }

    /** The consent version the app asks for, or null when none is set. */
    public static String getVersion(Context context) {
        return SettingsStore.get(context, "consent_version");
    }

    /**
     * The stored local consent, or a record with nothing asked yet.
     */
    public static ConsentData getConsent(Context context) {
        ConsentData data = ConsentManager.loadConsent(context, "data_consent_local");
        return data != null ? data : new ConsentData();
    }

    /**
     * Stores the consent for the current consent version; the outcome goes to callback.
     */
    public static void updateConsent(Context context, ConsentData data, ResultCallback callback) {
        String version = getVersion(context);
        if (version != null && !version.isEmpty()) {
            data.setVersion(Integer.parseInt(version));
        }
        ConsentManager.saveLocalConsent(context, data, callback);
    }

    /**
     * Every string value of the store, keyed by name.
     */
    public static Map<String, String> getPersistentContextValues(Context context) {
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, ?> entry : SettingsStore.getPreferences(context).getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                values.put(entry.getKey(), (String) entry.getValue());
            }
        }
        return values;
    }

    /**
     * The mobile country code of the current network, or "" when there is none.
     */
    public static String getMcc(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony != null ? telephony.getNetworkOperator() : null;
        return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    /** The device's Android id. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

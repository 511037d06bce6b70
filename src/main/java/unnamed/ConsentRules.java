package unnamed;

/**
 * Reads decisions out of a ConsentData; a null record counts as nothing asked.
 */
public final class ConsentRules {

    private ConsentRules() {
    }

    public static int getAppConsentValue(ConsentData data) {
        return data == null ? 0 : data.getAppConsent();
    }

    public static int getIntelligenceConsentValue(ConsentData data) {
        return data == null ? 0 : data.getIntelligenceConsent();
    }

    public static boolean hasAppConsent(ConsentData data) {
        return getAppConsentValue(data) == 2;
    }

    public static boolean hasIntelConsent(ConsentData data) {
        return getIntelligenceConsentValue(data) == 2;
    }

    /**
     * Data collection runs only with both the app and the intelligence consent granted.
     */
    public static boolean isConsentGranted(ConsentData data) {
        return hasAppConsent(data) && hasIntelConsent(data);
    }

    /**
     * True while the consent question is still open for the given consent version: nothing
     * confirmed yet, or confirmed for an older version. The consent notification runs while this
     * holds.
     */
    public static boolean isConsentValid(ConsentData data, int version) {
        return data == null || !data.isTracked() || data.getVersion() < version;
    }

    /**
     * True for a network in the European MCC range (2xx) whose user has not answered the app
     * consent yet.
     */
    public static boolean requiresConsent(ConsentData data, int mcc) {
        return mcc >= 200 && mcc < 300 && getAppConsentValue(data) == 0;
    }
}

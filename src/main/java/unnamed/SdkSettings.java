package unnamed;

/**
 * Settings of the tracking SDK. Builds are production unless set otherwise; outside production
 * the SDK listens for debug commands.
 */
public class SdkSettings {

    private static volatile boolean production = true;

    private boolean wakeLockEnabled = true;

    public static boolean isProduction() {
        return production;
    }

    public static void setProduction(boolean value) {
        production = value;
    }

    public boolean isWakeLockEnabled() {
        return wakeLockEnabled;
    }

    public void setWakeLockEnabled(boolean wakeLockEnabled) {
        this.wakeLockEnabled = wakeLockEnabled;
    }
}

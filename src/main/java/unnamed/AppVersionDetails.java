/*
 * Sets the installer package and a market type on version from PackageManager data. An app marked
 * as an updated system app is checked first, then a system app, then one with an installer, and
 * anything else counts as sideloaded.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lorsatia.tbird.core.engine.persistentStore.entities.AppVersion;

/**
 * Fills the install source of an app version from the package manager.
 */
final class AppVersionDetails {

    /** Market types, as InstallSourceLabels names them. */
    private static final int MARKET_SYSTEM = 1;
    private static final int MARKET_SYSTEM_OEM = 2;
    private static final int MARKET_STORE = 3;
    private static final int MARKET_SIDELOAD = 4;

    private AppVersionDetails() {
    }

    @SuppressWarnings("deprecation")
    static void fill(PackageManager packageManager, String packageName, InstallSourceInfo version) {
        String installer = null;
        int marketType = 0;
        try {
            installer = packageManager.getInstallerPackageName(packageName);
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            // This is tested before FLAG_SYSTEM, so an app that has both flags gets
            // MARKET_SYSTEM_OEM.
            if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                marketType = MARKET_SYSTEM_OEM;
            } else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                marketType = MARKET_SYSTEM;
            } else if (installer != null) {
                marketType = MARKET_STORE;
            } else {
                marketType = MARKET_SIDELOAD;
            }
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            // unknown package: source stays unknown
        }
        // Both setters run even after an exception. marketType then stays 0, and installer keeps
        // whatever was read before the throw.
        version.setInstallerPackage(installer);
        version.setMarketType(marketType);
    }
}

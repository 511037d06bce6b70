/*
 * Firebase analytics platform: initialize runs one time per instance, records device, install and
 * consent details as properties, then flushes them. Properties are persisted to SharedPreferences,
 * but only in the playProduction flavor. Remote config values are read through typed getters that
 * fall back to caller defaults. logEvent and onCreate are empty.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.apps.PackageHelper;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;

public class FirebasePlatform extends AnalyticsPlatform {
    private SharedPreferences prefs;

    public void initialize(Context context, String defaultCategory, int mcc, ConsentData consentData) {
        // The initialized flag is set only after flush, so a second call returns early without
        // overwriting stored properties.
        if (initialized) {
            return;
        }
        super.setup(context);
        // prefs must be assigned before any setProperty call, because setProperty dereferences it.
        prefs = context.getSharedPreferences("FirebaseMobilePlatform", 0);
        boolean firstTime = FlagUtils.isFirstRun(context);
        // Integer division by 1000 truncates the stored install time.
        long firstInstallTime = PackageHelper.getFirstInstallTime(context.getPackageManager()) / 1000;
        setProperty("FirstTimeUser", String.valueOf(firstTime));
        setProperty("FirstInstallTime", String.valueOf(firstInstallTime));
        setProperty("DeviceModel", Build.MODEL);
        setProperty("OSVersion", Build.VERSION.RELEASE);
        setProperty("DeviceScreenDimensions", FileUtils.getScreenSizeInches(context));
        setProperty("DeviceType", FileUtils.getDeviceType(context));
        setProperty("UAPEnabled", String.valueOf(!UapUtils.needsUsageAccess(context)));
        // These four properties are recorded as false whatever the device has.
        setProperty("HasSDCard", String.valueOf(false));
        setProperty("HasCloudLocation", String.valueOf(false));
        setProperty("HasNetworkLocation", String.valueOf(false));
        setProperty("OptOutChecked", String.valueOf(false));
        setProperty("Mcc", String.valueOf(mcc));
        setProperty("AppConsent", String.valueOf(ConsentRules.hasAppConsent(consentData)));
        setProperty("IntelConsent", String.valueOf(ConsentRules.hasIntelConsent(consentData)));
        // flush delegates to the inherited applyProperties.
        flush();
        initialized = true;
    }

    @Override
    public void setProperty(String key, String value) {
        String str = "playProduction";
        // In any other flavor, property writes are dropped and nothing is stored.
        if (FlagUtils.isFlavor(ASTRO.j().getBaseContext(), str)) {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putString(key, value);
            // apply writes asynchronously, so a read made right after this may not see the value.
            editor.apply();
        }

    }

    public void logEvent(AnalyticsEvent event, Bundle bundle) {

    }

    public void onCreate(Context context) {

    }

    public void flush() {
        applyProperties();
    }

    @Override
    public Analytics.Provider getType() {
        return Analytics.Provider.Firebase;
    }

    private FirebaseRemoteConfigValue getRemoteValue(String key) {
        return FirebaseRemoteConfig.getInstance().getValue(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        FirebaseRemoteConfigValue value = getRemoteValue(key);
        // The caller's default is used only when getValue returns null.
        return value != null ? value.asBoolean() : defaultValue;
    }


    public long getLong(String key, long defaultValue) {
        FirebaseRemoteConfigValue value = getRemoteValue(key);
        return value != null ? value.asLong() : defaultValue;
    }

    public String getString(String key, String defaultValue) {
        FirebaseRemoteConfigValue value = getRemoteValue(key);
        return value != null ? value.asString() : defaultValue;
    }

}

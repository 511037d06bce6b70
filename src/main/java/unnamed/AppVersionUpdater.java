package unnamed;

import com.lorsatia.tbird.core.engine.persistentStore.entities.App;
import com.lorsatia.tbird.core.engine.persistentStore.entities.AppVersion;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores app versions: an app row per package, a version row per key.
 */
public class AppVersionUpdater {

    private Map<String, AppVersion> storedVersions;

    /**
     * Saves the version and its app unless rows with the same package and key are stored, and
     * returns the stored version (null for null).
     */
    public AppVersion update(StatsLookup lookup, AppVersion version, Map<String, App> existingApps) {
        if (version == null) {
            return null;
        }
        if (storedVersions == null) {
            storedVersions = new HashMap<>();
            for (AppVersion stored : lookup.getAppVersions()) {
                storedVersions.put(stored.getKey(), stored);
            }
        }
        App app = version.getApp();
        App existing = existingApps.get(app.getPackageName());
        if (existing == null) {
            lookup.saveApp(app);
            existingApps.put(app.getPackageName(), app);
        } else {
            app.setId(existing.getId());
            if (app.getUid() != existing.getUid()) {
                lookup.saveApp(app);
                existingApps.put(app.getPackageName(), app);
            }
        }
        AppVersion stored = storedVersions.get(version.getKey());
        if (stored != null) {
            stored.setApp(app);
            return stored;
        }
        lookup.saveAppVersion(version);
        storedVersions.put(version.getKey(), version);
        return version;
    }
}

package unnamed;

import com.lorsatia.tbird.core.engine.persistentStore.entities.AppVersion;

/**
 * Looks up the stored version of an installed app.
 */
public interface AppVersionProvider {

    AppVersion getVersionForPackage(String packageName);

    /**
     * @param id the app's uid, or a ServiceIds id
     */
    AppVersion getVersionById(int id);
}

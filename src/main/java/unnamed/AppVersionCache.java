/*
 * Keeps an in-memory catalogue of app versions for the engine, built from the installed packages
 * and from each ServiceIds source, and indexed both by package name and by uid. refreshVersions
 * loads the stored apps and then turns each source or package into an AppVersion inside one
 * StatsLookup transaction. Each version passes through the updater, and the result goes into the
 * two installed maps. The lazy getters run that refresh when their map is null. Package broadcasts
 * rebuild the maps and then tell the observers; a locale change drops every cache first. A
 * separate map holds all stored versions read straight from the lookup.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lorsatia.tbird.core.engine.persistentStore.entities.App;
import com.lorsatia.tbird.core.engine.persistentStore.entities.AppVersion;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AppVersionCache extends EngineComponent implements AppVersionProvider {
    /**
     * The single shared instance; release() sets it to null, so the next getInstance() builds a
     * new component.
     */
    private static AppVersionCache instance;
    private PackageManager packageManager;
    /**
     * Holds every stored version read from the lookup and is filled lazily by
     * getVersionsByPackage. It is separate from the two installed maps below.
     */
    private Map<String, AppVersion> versionsByPackage;
    /**
     * This map and installedVersionsById are replaced as a pair by refreshVersions. A null value
     * here means the next getter call must run a refresh.
     */
    private Map<String, AppVersion> installedVersionsByPackage;
    private SparseArray<AppVersion> installedVersionsById;
    private AppVersionUpdater updater;
    /**
     * True while a scan has been requested. onAttach sets it from the configured scan count, and
     * requestScan sets it when it starts a scan.
     */
    private boolean scanPending;

    AppVersionCache() {}

    /**
     * Also clears versionsByPackage, so after a locale change the stored versions are read again
     * on their next lookup.
     */
    private synchronized void clearCaches() {
        versionsByPackage = null;
        installedVersionsByPackage = null;
        installedVersionsById = null;
    }

    public static synchronized AppVersionCache getInstance() {
        if (instance == null) {
            instance = new AppVersionCache();
        }
        return instance;
    }

    /**
     * Looked up once from the engine's context and then reused; getEngine() must already return an
     * engine by the time this is first called.
     */
    private PackageManager getPackageManager2() {
        if (packageManager == null) {
            packageManager = getEngine().getContext().getPackageManager();
        }
        return packageManager;
    }

    private void notifyPackageAdded() {
        // Holding the observers lock keeps the list from changing during the loop. Each observer
        // is cast to PackageChangeListener, so every registered observer must implement it.
        synchronized (observers) {
            for (ItemCallback observer : observers) {
                ((PackageChangeListener) observer).onPackageAdded();
            }
        }
    }

    private void notifyPackageRemoved() {
        synchronized (observers) {
            for (ItemCallback observer : observers) {
                ((PackageChangeListener) observer).onPackageRemoved();
            }
        }
    }

    private void notifyPackageReplaced() {
        synchronized (observers) {
            for (ItemCallback observer : observers) {
                ((PackageChangeListener) observer).onPackageReplaced();
            }
        }
    }

    private synchronized void refreshVersions() {
        StatsLookup lookup = getStatsLookup();
        // Fresh maps are assigned before any work is done. Because of this, even an early return
        // below leaves them non-null and empty, and the lazy getters will not refresh again.
        installedVersionsByPackage = new HashMap<>();
        installedVersionsById = new SparseArray<>();
        List<PackageInfo> installedPackages = getPackageManager2().getInstalledPackages(128);
        Map<String, App> existingApps = loadExistingEntities(lookup);
        // Loading the stored apps can take a while, so a cancel that arrives in the meantime stops
        // the pass before the transaction is opened.
        if (isCancelled()) {
            return;
        }
        lookup.beginTransaction();

        try {
            // Service sources are processed before the installed packages. If both give the same
            // package name or uid, the package's entry is written later and overwrites the
            // source's entry in the maps.
            for (ServiceIds.ServiceId serviceId : ServiceIds.ServiceId.values()) {
                if (isCancelled()) {
                    break;
                }
                AppVersion version = createAppVersionFromSource(serviceId);
                // The updater reconciles the new version with the stored apps. cacheVersion skips
                // a null result, such as a source without a name, and a result that has no app.
                cacheVersion(updater.update(lookup, version, existingApps));
            }

            for (PackageInfo packageInfo : installedPackages) {
                if (isCancelled()) {
                    break;
                }
                AppVersion version = createAppVersion(packageInfo);
                cacheVersion(updater.update(lookup, version, existingApps));
            }

            // A cancelled pass is not marked successful. The versions it has already cached stay
            // in the maps, even though its writes are not committed.
            if (!isCancelled()) {
                lookup.setTransactionSuccessful();
            }
        } catch (Exception e) {
            // The transaction rolls back, so drop the versions cached during this pass.
            installedVersionsByPackage = new HashMap<>();
            installedVersionsById = new SparseArray<>();
            updater = new AppVersionUpdater();
        } finally {
            // Runs on every path, whether the pass completes, is cancelled or throws, so the
            // transaction opened above is always closed.
            lookup.endTransaction();
        }
    }

    /**
     * Puts a stored version into the two installed caches, by package name and by uid.
     */
    private void cacheVersion(AppVersion version) {
        if (version != null && version.getApp() != null) {
            installedVersionsByPackage.put(version.getApp().getPackageName(), version);
            installedVersionsById.put(version.getApp().getUid(), version);
        }
    }

    private AppVersion createAppVersion(PackageInfo packageInfo) {
        // toEntity always returns an App, so every installed package produces a version here.
        App app = toEntity(packageInfo);
        AppVersion version = null;
        if (app != null) {
            version = new AppVersion();
            version.setApp(app);
            // An empty or null versionName is stored as "-1" (see getVersionName).
            version.setVersionString(getVersionName(packageInfo));
            // Each version is stamped with the locale current at refresh time, for example
            // "en_US". For that reason a LOCALE_CHANGED broadcast triggers a full rebuild.
            version.setLocale(Locale.getDefault().toString());
            AppVersionDetails.fill(getPackageManager2(), app.getPackageName(), version);
        }
        return version;
    }

    @Override
    public void release() {
        // The caches are cleared under this object's lock and only when the component reports
        // itself loaded. The static instance is cleared afterwards under the class lock, which is
        // the same lock getInstance uses.
        synchronized (this) {
            if (isLoaded()) {
                clearCaches();
            }
        }

        super.release();

        synchronized (AppVersionCache.class) {
            instance = null;
        }
    }

    public synchronized boolean isScanPending() {
        return scanPending;
    }

    /**
     * The first call, or the first call after clearCaches, runs a full refresh on the caller's
     * thread while holding this object's lock.
     */
    synchronized Map<String, AppVersion> getInstalledVersionsByPackage() {
        if (installedVersionsByPackage == null) {
            refreshVersions();
        }
        return installedVersionsByPackage;
    }

    synchronized SparseArray<AppVersion> getInstalledVersionsById() {
        if (installedVersionsById == null) {
            refreshVersions();
        }
        return installedVersionsById;
    }

    /**
     * Built from lookup.getAppVersions() rather than from the package manager. If two stored
     * versions share a package name, the later one wins. A cancel stops the loop but keeps the
     * partial map, which is then returned on later calls too.
     */
    synchronized Map<String, AppVersion> getVersionsByPackage() {
        if (versionsByPackage == null) {
            StatsLookup lookup = getStatsLookup();
            versionsByPackage = new HashMap<>();
            List<AppVersion> versions = lookup.getAppVersions();
            for (AppVersion version : versions) {
                if (isCancelled()) {
                    break;
                }
                versionsByPackage.put(version.getApp().getPackageName(), version);
            }
        }
        return versionsByPackage;
    }

    public synchronized void requestScan() {
        // The flag stays set, so further requests do nothing until it is reset. Within this class
        // only onAttach assigns it again.
        if (!scanPending) {
            scanPending = true;
            ((ScanComponent) getEngine().getComponent(1)).startScan();
        }
    }

    @Override
    public synchronized void onAttach(ContextProvider contextProvider) throws EngineException {
        super.onAttach(contextProvider);

        // The updater must exist before the refresh below, and before any later lazy refresh,
        // because refreshVersions calls it for every version.
        updater = new AppVersionUpdater();

        // When the component is disabled, no refresh happens now, and the maps are first built on
        // demand by the getters.
        if (isEnabled()) {
            refreshVersions();
        }

        scanPending = getEngine().getConfig().getScanCount() > 0;
    }

    @Override
    public void handleBroadcast(Intent intent) {
        super.handleBroadcast(intent);

        String action = BroadcastActions.sanitizeAction(intent.getAction());
        int actionCode;
        // The action string is first mapped to a code, and the second switch acts on that code.
        // Actions not listed get -1 and are ignored.
        switch (action) {
            case "android.intent.action.PACKAGE_ADDED":
                actionCode = 0;
                break;
            case "android.intent.action.PACKAGE_REPLACED":
                actionCode = 1;
                break;
            case "android.intent.action.PACKAGE_REMOVED":
                actionCode = 2;
                break;
            case "android.intent.action.LOCALE_CHANGED":
                actionCode = 3;
                break;
            default:
                actionCode = -1;
                break;
        }

        switch (actionCode) {
            case 0:
                // Each package event rebuilds both installed maps from scratch rather than editing
                // one entry. Observers are told only after that, so they read the updated maps.
                refreshVersions();
                notifyPackageAdded();
                break;
            case 1:
                refreshVersions();
                notifyPackageReplaced();
                break;
            case 2:
                refreshVersions();
                notifyPackageRemoved();
                break;
            case 3:
                // Clearing first also drops versionsByPackage, which a plain refresh would leave
                // as it was. The refresh then restamps every installed version with the new
                // default locale.
                clearCaches();
                refreshVersions();
                break;
            default:
                // Unknown action - ignore
                break;
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {
        boolean handled = super.handleMessage(msg);

        // The method always reports the message as handled. Message 1001 sends the pending intent
        // to handleBroadcast only when the superclass has not already handled it.
        switch (msg.what) {
            case 1001:
                if (!handled) {
                    handleBroadcast(getPendingIntent());
                }
                break;
            default:
                break;
        }
        return true;
    }

    private AppVersion createAppVersionFromSource(ServiceIds.ServiceId serviceId) {
        App app = toEntityFromSource(serviceId);
        AppVersion version = null;
        if (app != null) {
            version = new AppVersion();
            version.setApp(app);
            // Source entries take their version string from the service id instead of from a
            // PackageInfo, and their market type is set to 5.
            version.setVersionString(serviceId.getVersion());
            version.setLocale(Locale.getDefault().toString());
            version.setMarketType(5);
        }
        return version;
    }

    @Override
    public synchronized AppVersion getVersionForPackage(String packageName) {
        // This may start a full refresh. It returns null when the package is absent from the
        // installed map.
        AppVersion version = getInstalledVersionsByPackage().get(packageName);
        if (version == null) {
            String.format("<--> getAppVersionForPackageNameAndLocale(%s) failed to find matching entity", packageName);
        }
        return version;
    }

    private String getVersionName(PackageInfo packageInfo) {
        return TextUtils.isEmpty(packageInfo.versionName) ? "-1" : packageInfo.versionName;
    }

    @Override
    public synchronized AppVersion getVersionById(int id) {
        // Ids are the uids used as keys by cacheVersion. A uid that is not present gives null.
        return getInstalledVersionsById().get(id);
    }

    private Map<String, App> loadExistingEntities(StatsLookup lookup) {
        Map<String, App> existingApps = new HashMap<>();
        try {
            // An EngineException from the lookup is swallowed, so the refresh goes on with
            // whatever apps were collected before the failure, possibly none.
            List<App> apps = lookup.getApps(this);
            for (App app : apps) {
                if (isCancelled()) {
                    break;
                }
                existingApps.put(app.getPackageName(), app);
            }
        } catch (EngineException e) {
        }
        return existingApps;
    }

    private App toEntity(PackageInfo packageInfo) {
        App app = new App();
        app.setPackageName(packageInfo.packageName);
        app.setUid(packageInfo.applicationInfo.uid);
        return app;
    }

    private App toEntityFromSource(ServiceIds.ServiceId serviceId) {
        String sourceAppName = serviceId.getName(getEngine().getContext());
        App app = null;
        // A source with an empty name gives null, so refreshVersions skips it. Otherwise its
        // display name serves as the package name and its id as the uid.
        if (!TextUtils.isEmpty(sourceAppName)) {
            app = new App();
            app.setPackageName(serviceId.getDisplayName());
            app.setDisplayName(sourceAppName);
            app.setUid(serviceId.getId());
        }
        return app;
    }
}

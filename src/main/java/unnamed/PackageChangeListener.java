package unnamed;

/**
 * Told after the app versions were refreshed for an installed, replaced or removed package.
 */
public interface PackageChangeListener extends ItemCallback {

    void onPackageAdded();

    void onPackageRemoved();

    void onPackageReplaced();
}

/*
 * Database row for one version of an app. Its identity is a composite key string built from the
 * package name, version string, locale, market type and installer package. The key is cached, and
 * every setter of a key part clears the cache, as does copyFrom, so getKey rebuilds it on the next
 * call. equals for unsaved objects and compareTo both rely on that key. Two localized display-name
 * columns are carried but take no part in the key.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import unnamed.Column;
import unnamed.DbTable;
import unnamed.InstallSourceInfo;
import unnamed.Localized;
import unnamed.StringFormatter;

@DbTable(tableName = "app_version")
public class AppVersion implements InstallSourceInfo, Comparable<AppVersion> {

    @Column(columnName = "id", generatedId = true)
    private int id;

    @Column(columnName = "app_id", foreign = true)
    private App app;

    @Column(columnName = "locale")
    private String locale;

    @Column(columnName = "version_string")
    private String versionString;

    /**
     * Starts at 0 for new objects, and that 0 appears in the key until it is changed.
     */
    @Column(columnName = "market_type")
    private int marketType = 0;

    @Column(columnName = "installer_package", canBeNull = true)
    private String installerPackage;

    @Column(columnName = "localized_display_name")
    @Localized
    private String mLocalizedDisplayName;

    @Column(columnName = "installer_localized_display_name", canBeNull = true)
    @Localized
    private String mInstallerLocalizedDisplayName;

    private String cachedKey;

    public AppVersion() {
    }

    public void setApp(App app) {
        this.app = app;
        this.cachedKey = null;
    }

    public void setLocale(String locale) {
        this.locale = locale;
        this.cachedKey = null;
    }

    public void setVersionString(String versionString) {
        this.versionString = versionString;
        this.cachedKey = null;
    }

    @Override
    public boolean equals(Object other) {
        // Unsaved versions (either id 0) match by key, so two versions differing only in installer
        // package are distinct. Stored versions match by id.
        return other != null && other instanceof AppVersion
                && (this.id == 0 || ((AppVersion) other).getId() == 0 ? this
                .getKey().equals(((AppVersion) other).getKey()) : this.id == ((AppVersion) other)
                .getId());
    }

    @Override
    public void setMarketType(int marketType) {
        this.marketType = marketType;
        this.cachedKey = null;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getInstallerPackage() {
        return installerPackage;
    }

    /**
     * The app must be set first, because its package name is read here. Example: package "p",
     * version "1.2", locale "en" and market type 0 give a key starting "p|1.2|en|0|", followed by
     * the installer package.
     */
    public String getKey() {
        if (cachedKey == null) {
            cachedKey = StringFormatter.format("%s|%s|%s|%d|%s", this.app.getPackageName(),
                    this.versionString, this.locale, marketType, installerPackage);
        }
        return cachedKey;
    }

    public String getLocale() {
        return locale;
    }

    public int getMarketType() {
        return marketType;
    }

    public String getVersionString() {
        return versionString;
    }

    public App getApp() {
        return app;
    }

    @Override
    public void setInstallerPackage(String installerPackage) {
        this.installerPackage = installerPackage;
        this.cachedKey = null;
    }

    /**
     * Copies the key fields only; the id and both localized names stay as they were. The cache is
     * cleared so the key reflects the copied values.
     */
    public void copyFrom(AppVersion other) {
        this.app = other.app;
        this.locale = other.locale;
        this.versionString = other.versionString;
        this.marketType = other.marketType;
        this.installerPackage = other.installerPackage;
        this.cachedKey = null;
    }

    @Override
    public int compareTo(AppVersion another) {
        // Orders by comparing key strings as text, so versions of one package sort together and
        // then by version string. Because the comparison is textual, "1.10" sorts before "1.9".
        return this.getKey().compareTo(another.getKey());
    }

}

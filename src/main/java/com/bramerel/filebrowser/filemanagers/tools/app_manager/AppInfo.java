/*
 * Holds what the app manager knows about one package and its APK: display strings, the APK path,
 * dates, sizes and state flags. Fields are filled through setters and read back through getters.
 * toBytes and fromBytes turn an instance into a byte array and back by writing and reading the
 * fields in one fixed order, so the two methods must change together. compareTo orders apps by
 * size, largest first, and isInstalled asks the system package manager about the stored package
 * name.
 */
package com.bramerel.filebrowser.filemanagers.tools.app_manager;

import android.content.pm.PackageManager;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.util.DateUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Locale;

public class AppInfo implements Serializable, Comparable<AppInfo> {

    /**
     * Empty-string defaults mean an instance whose text setters were never called still gives
     * writeUTF a non-null value for every string field in toBytes.
     */
    private String label = "";
    private String installer = "";
    private String versionName = "";
    private String packageName = "";
    private String path = "";
    private String fileName = "";
    private String installDate = "";
    private String sizeText = "";
    private String dataDir = "";
    /**
     * Used as the sort key by compareTo and by the adapter's size comparator.
     */
    private long size = 0;
    private long backupDate = 0;
    /**
     * A timestamp; the adapter treats 0 and Long.MAX_VALUE as "no usage data".
     */
    private long lastUsed = 0;
    private boolean backedUp = false;
    private boolean system = false;
    private boolean protectedApp = false;
    private boolean selected = false;
    private boolean badge = false;

    public void setSystem(boolean system) {
        this.system = system;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setBackedUp(boolean backedUp) {
        this.backedUp = backedUp;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setInstallDate(String installDate) {
        this.installDate = installDate;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setInstaller(String installer) {
        this.installer = installer;
    }

    public long getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    /** The file uri of the APK, as a string: the same as getPath. */
    public String getUri() {
        return path;
    }

    public String getUriString() {
        return path;
    }

    /**
     * An installed app with a backup of another version; scans mark such apps with the system flag.
     */
    public boolean isUpdatable() {
        return backedUp && system;
    }

    /** Whether the package is installed on this device. */
    public boolean isInstalled() {
        try {
            // Flags 0 request only basic package info; a missing package raises
            // NameNotFoundException, which becomes false, while any other exception propagates.
            ASTRO.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String getApkName() {
        // Built from the package name rather than fileName, so package "com.example.app" gives
        // "com.example.app.apk".
        return getPackageName() + ".apk";
    }

    public String getFileName() {
        return fileName;
    }

    public String getLabel() {
        return label;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getInstallDate() {
        return installDate;
    }

    public String getFormattedBackupDate() {
        // Formats backupDate even when it is 0; the adapter only calls this for backed-up apps.
        return DateUtils.formatDate(backupDate, Locale.getDefault());
    }

    public String getVersionName() {
        return versionName;
    }

    public String getInstaller() {
        return installer;
    }

    public boolean isSystem() {
        return system;
    }

    public boolean isBackedUp() {
        return backedUp;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isProtected() {
        return protectedApp;
    }

    public boolean hasBadge() {
        return badge;
    }

    /**
     * The write order here is the serialized format: nine strings, then three flags, lastUsed,
     * selected, backupDate, size and badge, read back in exactly this order by fromBytes.
     */
    public byte[] toBytes() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeUTF(getInstallDate());
            oos.writeUTF(getLabel());
            oos.writeUTF(getInstaller());
            oos.writeUTF(getPackageName());
            oos.writeUTF(getVersionName());
            oos.writeUTF(getPath());
            oos.writeUTF(getFileName());
            oos.writeUTF(getSizeText());
            oos.writeUTF(getDataDir());
            oos.writeBoolean(isBackedUp());
            oos.writeBoolean(isSystem());
            oos.writeBoolean(isProtected());
            oos.writeLong(getLastUsed());
            oos.writeBoolean(isSelected());
            // Values from here on are the ones fromBytes treats as optional at the end of the
            // data.
            oos.writeLong(getBackupDate());
            oos.writeLong(getSize());
            oos.writeBoolean(hasBadge());
            // ObjectOutputStream buffers primitive writes in block-data mode, so without this
            // flush toByteArray could miss the buffered values.
            oos.flush();
        } catch (IOException e) {
            /* no-op */
        }
        // On an IOException this returns whatever bytes reached the buffer, possibly only part of
        // the record.
        return bos.toByteArray();
    }

    public void setDataDir(String dataDir) {
        this.dataDir = dataDir;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public void setProtected(boolean protectedApp) {
        this.protectedApp = protectedApp;
    }

    public void setBadge(boolean badge) {
        this.badge = badge;
    }

    public long getBackupDate() {
        return backupDate;
    }

    public String getDataDir() {
        return dataDir;
    }

    public String getSizeText() {
        return sizeText;
    }

    public void setBackupDate(long backupDate) {
        this.backupDate = backupDate;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }

    /**
     * The ObjectInputStream constructor reads and checks the stream header, and a missing value
     * among the first fourteen throws an IOException to the caller.
     */
    public static AppInfo fromBytes(byte[] data) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        ObjectInputStream ois = new ObjectInputStream(bis);
        AppInfo appInfo = new AppInfo();
        appInfo.setInstallDate(ois.readUTF());
        appInfo.setLabel(ois.readUTF());
        appInfo.setInstaller(ois.readUTF());
        appInfo.setPackageName(ois.readUTF());
        appInfo.setVersionName(ois.readUTF());
        appInfo.setPath(ois.readUTF());
        appInfo.setFileName(ois.readUTF());
        appInfo.setSizeText(ois.readUTF());
        appInfo.setDataDir(ois.readUTF());
        appInfo.setBackedUp(ois.readBoolean());
        appInfo.setSystem(ois.readBoolean());
        appInfo.setProtected(ois.readBoolean());
        appInfo.setLastUsed(ois.readLong());
        appInfo.setSelected(ois.readBoolean());

        // older data may end before these trailing values
        try {
            appInfo.setBackupDate(ois.readLong());
            appInfo.setSize(ois.readLong());
        } catch (Exception e) {
            appInfo.setSize(0);
            appInfo.setBackupDate(0);
        }
        // Read separately so data that has both longs but no badge keeps them and only badge
        // defaults to false.
        try {
            appInfo.setBadge(ois.readBoolean());
        } catch (Exception e) {
            appInfo.setBadge(false);
        }

        return appInfo;
    }

    @Override
    public int compareTo(AppInfo appInfo) {
        // The arguments are swapped to give descending order: this size 10 against other size 20
        // gives Long.compare(20, 10) = 1, so the larger app sorts first.
        return Long.compare(appInfo.getSize(), this.size);
    }
}

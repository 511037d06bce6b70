/*
 * Builds two lists: installed apps whose APK is outside "/system", and APK files found directly in
 * a chosen backup folder. runJob must follow setRequest, and it lists installed apps first because
 * collectApks then marks those entries as backed up, copies a version-mismatch flag onto them and
 * sets their backup date. Per-package last-used times come from UsageStatsManager, and sizes are
 * summed recursively through fileSystemResolver. Each APK is read with PackageManager for its
 * package, version name and label, and backups of the same package are collapsed to one entry. The
 * final backup count is sent to Analytics as a user property.
 */
package com.bramerel.filebrowser.filemanagers.tools.app_manager;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.apps.PackageHelper;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundJob;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.jobs.JobOwner;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;
import com.bramerel.filebrowser.filemanagers.util.CancelCheck;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.Analytics;
import unnamed.DocumentFileException;
import unnamed.LocalFile;
import unnamed.Logs;
import unnamed.MimeType;
import unnamed.ContentFile;
import unnamed.NotSupportedException;
import unnamed.UnsupportedUriException;

public class BackupAppsScanJob extends BackgroundJob<BackupAppsScanJob.ScanResult> {

    private ScanResult result;
    private Uri targetUri;

    /**
     * Sums file sizes and recurses into folders; a folder that cannot be listed is logged and
     * counts as 0. For example, files of 10 and 20 bytes plus a folder holding a 5-byte file give
     * 35.
     */
    private long computeTotalSize(List<FileInfo> files) {
        long size = 0L;

        for (FileInfo file : files) {
            if (file.isFile) {
                size += file.size;
            }

            if (file.isDir) {
                try {
                    size += computeTotalSize(fileSystemResolver.getNode(file.uri()).listFiles());
                } catch (UnsupportedUriException e) {
                    Logs.error(this, e);
                } catch (NotSupportedException e) {
                    Logs.error(this, e);
                } catch (DocumentFileException e) {
                    Logs.error(this, e);
                }
            }
        }
        return size;
    }

    /**
     * Looks only at direct children of targetUri; subfolders are not searched, and non-APK
     * children are logged and skipped.
     */
    private ArrayList<AppInfo> collectApks(List<AppInfo> installedApps) {
        ArrayList<AppInfo> infoArrayList = new ArrayList<>();
        Map<String, Long> lastRuntimes = getLastUsedTimes();

        List<FileInfo> children;

        Logs.verbose(this, "Uri:", targetUri);

        FileNode backupApksFolder = fileSystemResolver.getNode(targetUri);

        Logs.verbose(this, "MFile instanceof LocalFile:", backupApksFolder instanceof LocalFile);
        Logs.verbose(this, "MFile instanceof ContentFile:", backupApksFolder instanceof ContentFile);

        Logs.verbose(this, "Getting children");
        children = backupApksFolder.listFiles();

        for (FileInfo child : children) {

            if (MimeType.isAPK(child.mimetype)) {

                AppInfo apkInfo = new AppInfo();

                apkInfo.setSelected(false);
                apkInfo.setBackedUp(true);
                apkInfo.setPath(child.uri().toString());
                apkInfo.setInstallDate(child.path);
                apkInfo.setSize(child.size);
                apkInfo.setSizeText(FileUtils.formatBytes(child.size, true));
                apkInfo.setBackupDate(child.lastModified);
                // Sets package name and version name (through setInstaller) from the archive, and
                // leaves them untouched if the archive cannot be parsed.
                fillFromArchive(apkInfo);
                boolean shouldAdd = true;
                // An APK whose label lookup throws NullPointerException, for example when
                // getAppLabel's archive lookup returns null, is not added.
                try {
                    apkInfo.setLabel(getAppLabel(apkInfo.getPackageName(), child.uri().getPath()));
                } catch (NullPointerException e) {
                    shouldAdd = false;
                }

                Long lastUsed = lastRuntimes.get(apkInfo.getPackageName());
                if (lastUsed != null) {
                    apkInfo.setLastUsed(lastUsed);
                } else {
                    // Long.MAX_VALUE marks a package with no usage record.
                    apkInfo.setLastUsed(Long.MAX_VALUE);
                }

                // The isSystem flag compared here is the version-mismatch flag set below on
                // earlier entries. A matching backup replaces a mismatching one in place;
                // otherwise apkInfo is switched to the kept entry, so the matching below updates
                // that one. Either way nothing new is appended.
                for (int i = 0; i < infoArrayList.size(); i++) {
                    if (infoArrayList.get(i).getPackageName().equals(apkInfo.getPackageName())) {
                        if (infoArrayList.get(i).isSystem() && !apkInfo.isSystem()) {
                            infoArrayList.remove(i);
                            infoArrayList.add(i, apkInfo);
                        } else {
                            apkInfo = infoArrayList.get(i);
                        }
                        Logs.verbose(this, "NCC - SHOULD ADD SET TO FALSE FOR: " + apkInfo.getLabel());
                        shouldAdd = false;
                    }
                }

                // Against each installed app with the same package, isSystem becomes true when
                // version names differ. For example, installed "2.1" and backup "2.0" mark both
                // true, while equal names mark both false; the installed entry also gets backedUp
                // and the backup date.
                for (AppInfo appInfo : installedApps) {

                    if (MimeType.isAPK(child.mimetype) && apkInfo.getPackageName().equalsIgnoreCase(appInfo.getPackageName())) {
                        boolean isSame = false;
                        if (isSameHash(apkInfo, appInfo)) {
                            isSame = true;
                        }
                        apkInfo.setSystem(!isSame);
                        appInfo.setBackedUp(true);
                        appInfo.setSystem(apkInfo.isSystem());
                        appInfo.setBackupDate(apkInfo.getBackupDate());
                    }
                }
                if (shouldAdd) {
                    infoArrayList.add(apkInfo);
                } else {
                    Logs.verbose(this, "NCC - NOT ADDING APK: " + apkInfo.getPackageName());
                }
            } else {
                Logs.verbose(this, "NCC - FOUND NON APK MIMETYPE: " + child.name);
            }
        }
        return infoArrayList;
    }

    /**
     * Returns an empty map below Lollipop. Yearly buckets can repeat a package, so only its newest
     * time is kept. The anchor is now minus 94,608,000,000 ms (3 × 365 days).
     */
    private Map<String, Long> getLastUsedTimes() {
        Map<String, Long> lastRunTimes = new HashMap<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

            long now = System.currentTimeMillis();
            // Three years back
            long anchor = now - 1000L * 60 * 60 * 24 * 365 * 3;

            List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, anchor, now);
            for (UsageStats aStat : stats) {

                String packageName = aStat.getPackageName();
                long lastTimeUsed = aStat.getLastTimeUsed();
                // A record older than the anchor is skipped, so it cannot outrank a real time for
                // the same package; a package with no record gets Long.MAX_VALUE from the callers.
                if (lastTimeUsed < anchor)
                    continue;

                Long lastTime = lastRunTimes.get(packageName);
                if (lastTime == null || lastTime < lastTimeUsed) {
                    lastRunTimes.put(packageName, lastTimeUsed);
                }
            }
        }

        return lastRunTimes;
    }

    /**
     * Throws NameNotFoundException if a listed package cannot be looked up again by
     * getApplicationInfo.
     */
    private ArrayList<AppInfo> listInstalledApps() throws PackageManager.NameNotFoundException {
        ArrayList<AppInfo> infoArrayList = new ArrayList<>();
        PackageManager pm = ASTRO.getContext().getPackageManager();

        List<PackageInfo> packInfos = pm.getInstalledPackages(
                PackageManager.GET_META_DATA);

        Map<String, Long> lastRuntimes = getLastUsedTimes();

        for (PackageInfo pInfo : packInfos) {
            ApplicationInfo appInfo = pm.getApplicationInfo(pInfo.packageName, PackageManager.GET_META_DATA);
            // Packages whose APK lives under "/system" are left out entirely.
            if (appInfo.sourceDir.startsWith("/system")) {
                continue;
            } else {
                AppInfo tempInfo = new AppInfo();

                tempInfo.setSelected(true);
                tempInfo.setPackageName(pInfo.packageName);

                // The version name goes through setInstaller, with "0" when absent, matching
                // fillFromArchive so isSameHash compares like with like.
                if (pInfo.versionName == null) {
                    tempInfo.setInstaller("0");
                } else {
                    tempInfo.setInstaller(pInfo.versionName);
                }
                String name = appInfo.loadLabel(pm).toString();

                String vCode = Integer.toString(pInfo.versionCode);
                String sourceDir = appInfo.sourceDir;
                String dataDir = appInfo.dataDir;

                String apkNameCheck = sourceDir.substring(sourceDir.lastIndexOf("/") + 1);
                // An APK named "pkg.apk" or a path containing "app-private" marks the entry
                // protected.
                if (apkNameCheck.equalsIgnoreCase("pkg.apk") || sourceDir.contains("app-private")) {
                    tempInfo.setProtected(true);
                }

                CancelCheck.check();

                // For example, label "Maps", versionCode 12 and an extension of "apk" from
                // FileUtils.getFileExtension give "Maps-12.apk".
                String fileName =  name + "-" + vCode + "." + FileUtils.getFileExtension(sourceDir);

                File apk = new File(sourceDir);
                File data = new File(Uri.parse(dataDir).getPath());

                // The data directory size is summed recursively and stored formatted through
                // setDataDir.
                long dataSize = computeTotalSize(fileSystemResolver.getNode(Uri.fromFile(data)).listFiles());

                // File.length returns 0 when the file cannot be read, so the size then shows as 0.
                tempInfo.setSize(apk.length());
                tempInfo.setSizeText(FileUtils.formatBytes(apk.length(), true));
                tempInfo.setDataDir(FileUtils.formatBytes(dataSize, true));
                tempInfo.setFileName(fileName);
                String label = appInfo.loadLabel(pm).toString();
                tempInfo.setLabel(label);
                // Stored as a file uri string; other code parses it back with Uri.parse.
                tempInfo.setPath(Uri.fromFile(new File(sourceDir)).toString());

                Long lastUsed = lastRuntimes.get(pInfo.packageName);
                if (lastUsed != null) {
                    tempInfo.setLastUsed(lastUsed);
                } else {
                    tempInfo.setLastUsed(Long.MAX_VALUE);
                }

                infoArrayList.add(tempInfo);
            }
        }
        return infoArrayList;
    }

    /**
     * The uri goes in as a string and ScanParams parses it again.
     */
    public static JobRequest createParams(Uri uriLocation) {
        return new ScanParams(uriLocation.toString());
    }

    @Override
    protected ScanResult runJob() throws PackageManager.NameNotFoundException {
        result.installedApps = listInstalledApps();
        result.apkFiles = collectApks(result.getInstalledApps());

        // The count is taken after duplicate backups have been collapsed.
        Analytics.getInstance().setUserProperty(Analytics.Provider.Firebase, "BackedUpAppsAmount", String.valueOf(result.apkFiles.size()));

        return result;
    }

    /**
     * Must run before runJob; throws ClassCastException if params is not a ScanParams.
     */
    @Override
    public void setRequest(JobRequest params) {
        result = new ScanResult();

        targetUri = ((ScanParams)params).getUriLocation();
    }

    public static class ScanResult implements JobFeedback {
        private ArrayList<AppInfo> installedApps = new ArrayList<>();
        private ArrayList<AppInfo> apkFiles = new ArrayList<>();


        public ArrayList<AppInfo> getInstalledApps() {
            return installedApps;
        }

        public ArrayList<AppInfo> getApkFiles() {
            return apkFiles;
        }
    }

    /**
     * Only the uri string is written to the parcel, and CREATOR rebuilds the request from it.
     */
    public static class ScanParams extends JobRequest {

        private Uri uriLocation;


        private ScanParams(String uriLocation) {
            super(new JobOwner(BackupAppsScanJob.class), false);
            this.uriLocation = Uri.parse(uriLocation);
        }

        private Uri getUriLocation() {
            return uriLocation;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(uriLocation.toString());
        }

        public static final Parcelable.Creator<ScanParams> CREATOR = new ParcelUtils.ParcelCreator<ScanParams>(ScanParams.class) {
            @Override
            protected ScanParams createFromParcel(final Parcel in, final ClassLoader loader) {
                String uriLocation = in.readString();
                return new ScanParams( uriLocation);
            }
        };

    }

    /**
     * Compares the version names stored through setInstaller, ignoring case; for example "1.0" and
     * "1.0" match, "1.0" and "1.1" do not.
     */
    private static boolean isSameHash(AppInfo inApp, AppInfo scannedApp) {
        boolean isSame = false;


        if (inApp.getInstaller().equalsIgnoreCase(scannedApp.getInstaller())) {
            isSame = true;
        }

        return isSame;
    }

    /**
     * Passes the uri's path component to getPackageArchiveInfo as a filesystem path.
     */
    private static void fillFromArchive(AppInfo app) {
        PackageInfo packageInfo = PackageHelper.packageManager.getPackageArchiveInfo(Uri.parse(app.getPath()).getPath(), PackageManager.GET_META_DATA);
        if (packageInfo != null) {
            if (packageInfo.versionName == null) {
                app.setInstaller("0");
            } else {
                app.setInstaller(packageInfo.versionName);
            }
            app.setPackageName(packageInfo.packageName);
        } else {
            Logs.verbose(BackupAppsScanJob.class, "Package Info Null for:", app.getPath());
        }
    }

    /**
     * Uses the installed app's label first. If the package is not installed, it reads the label
     * from the archive, pointing sourceDir and publicSourceDir at the APK so loadLabel can read
     * its resources, and falls back to the package name. A null archive result throws
     * NullPointerException, which collectApks catches. A null apkPath gives "".
     */
    private static String getAppLabel(final String packageName, final String apkPath) {
        final PackageManager platformpm = ASTRO.getContext().getPackageManager();
        ApplicationInfo appInfo;
        String label;
        try {
            appInfo = platformpm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            label = appInfo.loadLabel(platformpm).toString();
        } catch (PackageManager.NameNotFoundException e1) {

            Logs.verbose(BackupAppsScanJob.class, "NCC - CAUGHT NAME NOT FOUND EXCEPTION FOR APK: " + packageName);
            if (apkPath != null) {

                PackageInfo packageInfo = platformpm.getPackageArchiveInfo(apkPath, PackageManager.GET_META_DATA);
                appInfo = packageInfo.applicationInfo;
                if (appInfo != null) {
                    appInfo.sourceDir = apkPath;
                    appInfo.publicSourceDir = apkPath;
                    label = appInfo.loadLabel(platformpm).toString();
                } else {
                    label = packageInfo.packageName;
                }
            } else {
                label = "";
            }
        }
        return label;
    }
}

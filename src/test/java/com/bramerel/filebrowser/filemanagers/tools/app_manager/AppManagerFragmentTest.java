/*
 * Robolectric tests drive the app manager, opened from the navigation drawer, against a package
 * manager in which the app's own package is installed with a real APK file on disk. installOwnApk
 * copies the build's linked resource APK into the files dir and points the installed package's
 * source dirs at it. installUpdate rewrites that file under a new version name and broadcasts a
 * package replacement. openAppManager waits until the list has rows, and backUp selects the
 * package, runs the backup action and polls until the copy is as long as the APK. The tests check
 * the properties screen, the backed-up tab, the last-used field under usage access, and where
 * earlier backups go after repeated updates.
 */
package com.bramerel.filebrowser.filemanagers.tools.app_manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.apps.PackageInfoActivity;
import com.bramerel.filebrowser.filemanagers.gui.drawer.NavigationDrawer;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** The drawer's app manager lists installed packages, backs one up to the backup folder and lists the backup. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ASTRO.class)
public class AppManagerFragmentTest {

    /**
     * The package under test: every helper installs or looks up this package, and backups are
     * named after it as PKG + ".apk".
     */
    static final String PKG = "com.bramerel.filebrowser.filemanagers";

    /**
     * Polls up to 3000 times, sleeping 10 ms and then running the main looper's queued messages,
     * so background work that posts its result to the main thread can finish; that is about 30 s
     * at most, after which the final assertTrue fails the test.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Linear scan of the adapter's rows; -1 means the package is not listed, which callers assert
     * against or compare with >= 0.
     */
    static int indexOf(AppManagerAdapter adapter, String packageName) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (packageName.equals(adapter.getItem(i).getPackageName())) {
                return i;
            }
        }
        return -1;
    }

    /** The installed app's APK: the build's linked package (manifest and resources) copied to a file. */
    static File installOwnApk() throws Exception {
        ASTRO app = ASTRO.getInstance();
        Properties config = new Properties();
        // The Android Gradle unit-test setup writes this properties file, and its
        // android_resource_apk entry is the path of the linked APK.
        try (InputStream in = AppManagerFragmentTest.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        File apk = new File(app.getFilesDir(), "installed/base.apk");
        apk.getParentFile().mkdirs();
        // Files.copy without options throws if base.apk already exists, so each test must start
        // without that file.
        Files.copy(Paths.get(config.getProperty("android_resource_apk")), apk.toPath());
        // The component and permission flags make the fetched PackageInfo carry those parts, so
        // reinstalling it below does not drop them.
        PackageInfo info = app.getPackageManager().getPackageInfo(PKG, PackageManager.GET_META_DATA
                | PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS
                | PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);
        // Pointing both source dirs at the copy gives the app manager a real file to read and to
        // copy when it backs the app up.
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        return apk;
    }

    /** An update of the installed app, as the store installs it: a new APK (one more entry) under another version name. */
    static void installUpdate(File apk, String versionName) throws Exception {
        ASTRO app = ASTRO.getInstance();
        File built = new File(apk.getParentFile(), "update.apk");
        try (ZipFile in = new ZipFile(apk); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(built))) {
            for (ZipEntry entry : Collections.list(in.entries())) {
                if (entry.getName().equals("assets/version.txt")) {
                    continue;
                }
                ZipEntry copy = new ZipEntry(entry);
                // A deflated entry is recompressed on write, so the old compressed size is cleared
                // to -1 and ZipOutputStream records the new one; a kept stale size could make the
                // write fail. Stored entries keep their size and CRC, which ZipOutputStream
                // requires for STORED.
                if (copy.getMethod() == ZipEntry.DEFLATED) {
                    copy.setCompressedSize(-1);
                }
                out.putNextEntry(copy);
                in.getInputStream(entry).transferTo(out);
            }
            out.putNextEntry(new ZipEntry("assets/version.txt"));
            out.write(versionName.getBytes());
        }
        // The rebuilt file takes base.apk's place, so the sourceDir set by installOwnApk still
        // points at the current APK.
        Files.move(built.toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        PackageInfo info = app.getPackageManager().getPackageInfo(PKG, PackageManager.GET_META_DATA
                | PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS
                | PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);
        // Only the version name changes in the package info; the reinstalled info replaces the
        // earlier one.
        info.versionName = versionName;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Sent the way the system announces an update, with a package: URI, so the app's receivers
        // see the replacement.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + PKG)));
    }

    static AppManagerFragment openAppManager(MainActivity2 activity) throws Exception {
        ((NavigationDrawer) activity.findViewById(R.id.nav_view)).openAppManager(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is found by the tag it was added under, and its list (grid_view) is then
        // awaited until the adapter has at least one row.
        AppManagerFragment fragment = (AppManagerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("com.filemanager.explorer.AppManagerFragment");
        RecyclerView list = fragment.getView().findViewById(R.id.grid_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return fragment;
    }

    @Test
    public void propertiesShowsTheInstalledAppsDetails() throws Exception {
        installOwnApk();
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        AppManagerFragment fragment = openAppManager(activity);
        AppManagerAdapter adapter = (AppManagerAdapter) ((RecyclerView) fragment.getView().findViewById(R.id.grid_view)).getAdapter();
        // Selecting a row puts the fragment in selection mode, and the action item then acts on
        // that selection; a null ActionMode is passed because the test calls the callback
        // directly.
        adapter.selectItemAt(indexOf(adapter, PKG));
        fragment.onActionItemClicked(null, new RoboMenuItem(R.id.select_menu_properties));

        // The system resolves the sent intent through the manifest's filters.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // MATCH_DEFAULT_ONLY resolves the intent as startActivity would, so this proves the
        // manifest routes it to PackageInfoActivity.
        ResolveInfo target = activity.getPackageManager().resolveActivity(sent, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(PackageInfoActivity.class.getName(), target.activityInfo.name);
        // Robolectric records started intents without launching them, so the test builds the
        // details activity itself from the sent intent made explicit.
        PackageInfoActivity details = Robolectric.buildActivity(PackageInfoActivity.class,
                new Intent(sent).setClassName(activity, target.activityInfo.name)).setup().get();
        ExpandableListView list = details.findViewById(R.id.details);
        await(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter shown = list.getExpandableListAdapter();
        // The first child of the first group must show the package name, and the second group must
        // have at least one child.
        View name = shown.getChildView(0, 0, false, null, list);
        assertTrue(shadowOf(name).innerText().contains(PKG));
        assertTrue(shown.getChildrenCount(1) > 0);
    }

    /** The backup folder, chosen in the settings. */
    static File backupsFolder() {
        // The folder's file: URI goes into the backup preference; commit writes it synchronously,
        // so the fragment reads it when the backup runs.
        File backups = new File(ASTRO.getInstance().getFilesDir(), "backups/apps");
        backups.mkdirs();
        FileManagerSettings.getPreferences().edit()
                .putString("app_manager_backup_key", Uri.fromFile(backups).toString()).commit();
        return backups;
    }

    /** Selects the app and backs it up from the action menu; returns the copy once it is whole. */
    static File backUp(AppManagerFragment fragment, AppManagerAdapter adapter, File backups, File apk) throws Exception {
        int position = indexOf(adapter, PKG);
        assertTrue(position >= 0);
        adapter.selectItemAt(position);
        fragment.onActionItemClicked(null, new RoboMenuItem(R.id.select_menu_backup));
        File copy = new File(backups, PKG + ".apk");
        // The copy is written in the background; waiting for equal length ensures the file is
        // whole before its bytes are read.
        await(() -> copy.length() == apk.length());
        return copy;
    }

    @Test
    public void listsBacksUpAndListsBackup() throws Exception {
        File apk = installOwnApk();
        File backups = backupsFolder();
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        AppManagerFragment fragment = openAppManager(activity);
        AppManagerAdapter adapter = (AppManagerAdapter) ((RecyclerView) fragment.getView().findViewById(R.id.grid_view)).getAdapter();
        File copy = backUp(fragment, adapter, backups, apk);

        // After a reload the backed-up tab lists the copy.
        fragment.reloadData();
        fragment.getView().findViewById(R.id.tab_2).performClick();
        await(() -> indexOf(adapter, PKG) >= 0 && adapter.getItem(indexOf(adapter, PKG)).getPath()
                .equals(Uri.fromFile(copy).toString()));
        // Exactly one row: the backups folder holds only this copy.
        assertEquals(1, adapter.getItemCount());
    }

    static boolean lastUsedShown(RecyclerView list) {
        // Robolectric does not lay out this list by itself here; measuring and laying it out at
        // 1080×1920 makes the RecyclerView create and bind rows, so getChildAt(0) exists. Only the
        // first row is checked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0).findViewById(R.id.tv_last_used).getVisibility() == View.VISIBLE;
    }

    @Test
    public void lastUsedShowsOnceUsageAccessIsGranted() throws Exception {
        ASTRO app = ASTRO.getInstance();
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // MODE_IGNORED for the usage-stats op denies usage access to this uid and package, so rows
        // must hide the last-used field.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), PKG, AppOpsManager.MODE_IGNORED);

        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class).setup();
        RecyclerView list = openAppManager(controller.get()).getView().findViewById(R.id.grid_view);
        assertFalse(lastUsedShown(list));

        // Access granted in the settings while the screen is paused: back on screen, rows show last-used.
        controller.pause();
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), PKG, AppOpsManager.MODE_ALLOWED);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastUsedShown(list));
    }

    @Test
    public void secondUpdateKeepsTheEarlierOldBackup() throws Exception {
        File apk = installOwnApk();
        File backups = backupsFolder();
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        AppManagerFragment fragment = openAppManager(activity);
        AppManagerAdapter adapter = (AppManagerAdapter) ((RecyclerView) fragment.getView().findViewById(R.id.grid_view)).getAdapter();
        File backup = backUp(fragment, adapter, backups, apk);
        // The first backup's bytes, which must end up as PKG.apk inside the "-old" folder.
        byte[] first = Files.readAllBytes(backup.toPath());

        // Twice the app is updated and the bar's "tap to update" refreshes the backup: the earlier backup goes into
        // "<label>-old", the first time as PKG.apk, the second time beside it as PKG-2.apk.
        View bar = fragment.getView().findViewById(R.id.rl_info_container);
        TextView subtitle = fragment.getView().findViewById(R.id.tv_subtitle);
        String tapToUpdate = activity.getString(R.string.tap_to_update);
        for (String version : new String[] {"2.0", "3.0"}) {
            byte[] previous = Files.readAllBytes(backup.toPath());
            installUpdate(apk, version);
            // The info bar must show the update prompt before it is tapped; the broadcast from
            // installUpdate is what reaches the screen.
            await(() -> bar.getVisibility() == View.VISIBLE && tapToUpdate.contentEquals(subtitle.getText()));
            bar.performClick();
            // The updated APK's bytes; the loop waits until the backup file holds exactly these.
            byte[] now = Files.readAllBytes(apk.toPath());
            await(() -> {
                try {
                    return Arrays.equals(now, Files.readAllBytes(backup.toPath()));
                } catch (Exception e) {
                    return false;
                }
            });
            // Guards the premise: each update really changed the APK, so an unchanged backup could
            // not pass.
            assertFalse(Arrays.equals(previous, now));
        }
        // Exactly one folder ends in "-old", holding the first backup under PKG.apk and a second
        // file PKG-2.apk beside it.
        File[] old = backups.listFiles(f -> f.isDirectory() && f.getName().endsWith("-old"));
        assertEquals(1, old.length);
        assertArrayEquals(first, Files.readAllBytes(new File(old[0], PKG + ".apk").toPath()));
        assertTrue(new File(old[0], PKG + "-2.apk").exists());
    }
}

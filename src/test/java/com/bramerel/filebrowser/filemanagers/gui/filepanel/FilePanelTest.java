/*
 * Shared harness and tests for the file panel under Robolectric. grant resets StorageManager's
 * cached singleton, grants storage permissions and mounts external storage; storageFolder then
 * makes folders on Robolectric's per-test storage. await idles the main looper and polls a
 * condition, and every test uses it to wait for background listing jobs. viewFolder opens a folder
 * directly with ACTION_VIEW, while startMain and openFromHome move like a user from the home
 * screen; that route needs deliverStarted because tapping starts the main screen again with a new
 * intent. The tests check listing, ordering, breadcrumbs, bookmarks as search locations and a
 * fresh listing when a folder is entered again.
 */
package com.bramerel.filebrowser.filemanagers.gui.filepanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;

import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.Permissions;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.preference.PreferencesActivity;
import com.bramerel.filebrowser.filemanagers.search.LocationsAdapter;
import com.bramerel.filebrowser.filemanagers.search.SearchFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import unnamed.BreadcrumbAdapter;
import unnamed.DirSettingsFragment;
import unnamed.HomeFragment;
import unnamed.SearchConfig;
import unnamed.ShortcutAdapter;
import unnamed.StorageManager;

/** The file panel, started from the main screen on folders the test makes. */
@RunWith(RobolectricTestRunner.class)
public class FilePanelTest {

    /**
     * StorageManager's static "instance" field is private, so reflection is used to null it.
     */
    @Before
    public void grant() throws Exception {
        // Robolectric gives each test a new storage folder; drop the volumes cached by an earlier test.
        Field cached = StorageManager.class.getDeclaredField("instance");
        cached.setAccessible(true);
        cached.set(null, null);
        // Grants the app's storage permissions up front, so opening a folder is not blocked on a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.STORAGE_PERMISSIONS);
        // Local folders are opened only on a mounted storage volume (LocalFileSystem.checkAccess).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A new folder on the primary storage volume, which Robolectric makes per test. */
    public static File storageFolder(String name) {
        // mkdirs returns false when the folder already exists, so each name can be made only once
        // per test.
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        assertTrue(dir.mkdirs());
        return dir;
    }

    /** Idles the main looper until the condition holds (jobs run on background threads). */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        // Tries up to 200 times with a 25 ms sleep between tries, about five seconds plus looper
        // work, then fails. A non-null value that is not Boolean.FALSE ends the wait, so a boolean
        // condition waits for true and any other supplier waits for non-null. An exception thrown
        // by the supplier is not caught and ends the test at once, so suppliers must return null
        // or false while things are not ready.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    public static MainActivity2 viewFolder(File dir) {
        // setup() takes the activity through create, start and resume to visible, so the panel's
        // fragment transaction can run on the next looper idle.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir));
        return Robolectric.buildActivity(MainActivity2.class, intent).setup().get();
    }

    public static ActivityController<MainActivity2> startMain() {
        // Starts the main screen with an explicit ACTION_MAIN intent and no data, so it shows home
        // rather than a folder.
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity2.class.getName());
        return Robolectric.buildActivity(MainActivity2.class, intent).setup();
    }

    /** Hands the intent that the main screen started back to it, as the system does for a singleTop activity. */
    static void deliverStarted(ActivityController<MainActivity2> main) {
        // getNextStartedActivity consumes the intent the activity started. Pausing, delivering it
        // through onNewIntent and resuming replays what the system does, which Robolectric leaves
        // undone.
        main.pause().newIntent(shadowOf(main.get()).getNextStartedActivity()).resume();
    }

    /** Taps home's "Internal storage" entry, then each named folder in turn; returns the last panel. */
    public static FilePanelFragment openFromHome(ActivityController<MainActivity2> main, String... folders) throws Exception {
        // Waits until the content area holds HomeFragment, then takes the shortcut list inside its
        // storage_locations section.
        RecyclerView storage = await(() -> {
            Fragment home = main.get().getSupportFragmentManager().findFragmentById(R.id.content);
            return home instanceof HomeFragment ? (RecyclerView) home.getView()
                    .findViewById(R.id.storage_locations).findViewById(R.id.list_shortcuts) : null;
        });
        List<SearchConfig> entries = await(() -> ((ShortcutAdapter) storage.getAdapter()).getItems());
        // The entry is found by its label. If it is missing, indexOf gives -1, no view holder
        // exists at that position, and the next await times out.
        int entry = entries.stream().map(SearchConfig::getLabelName).collect(Collectors.toList()).indexOf("Internal storage");
        await(() -> storage.findViewHolderForAdapterPosition(entry)).itemView.performClick();
        // Tapping the entry only starts the main screen with a new intent; delivering that intent
        // is what brings up the storage root panel.
        deliverStarted(main);
        FilePanelFragment panel = await(() -> panel(main.get()));
        // Each tap waits for a new panel, so the folders are opened one level at a time, in the
        // order given.
        for (String folder : folders) {
            panel = tap(main.get(), panel, folder);
        }
        return panel;
    }

    /** Taps the named item of the panel and returns the panel that opens. */
    static FilePanelFragment tap(MainActivity2 activity, FilePanelFragment panel, String name) throws Exception {
        // Returns the position of the first item with that name, or null while it is not listed
        // yet so that await keeps polling.
        int position = await(() -> {
            List<FileInfo> items = panel.getCurrentDisplayingResults();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).name.equals(name)) {
                    return i;
                }
            }
            return null;
        });
        await(() -> panel.recyclerView.findViewHolderForAdapterPosition(position)).itemView.performClick();
        // Waits until the content area holds a panel other than the one that was tapped.
        return await(() -> panel(activity) != panel ? panel(activity) : null);
    }

    /**
     * Returns null when the content area holds any other fragment, such as home or search, so
     * await treats it as not ready.
     */
    public static FilePanelFragment panel(MainActivity2 activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        return f instanceof FilePanelFragment ? (FilePanelFragment) f : null;
    }

    /**
     * A TreeSet sorts the names and drops duplicates, so comparisons ignore the listing order.
     */
    static TreeSet<String> names(List<FileInfo> infos) {
        TreeSet<String> names = new TreeSet<>();
        for (FileInfo info : infos) {
            names.add(info.name);
        }
        return names;
    }

    @Test
    public void browseFolderListsItsFiles() throws Exception {
        File dir = storageFolder("docs");
        Files.write(new File(dir, "a.txt").toPath(), "hello".getBytes());
        new File(dir, "sub").mkdir();
        MainActivity2 activity = viewFolder(dir);
        FilePanelFragment panel = await(() -> panel(activity));
        // Returns the list only when both entries are present, because the listing fills in
        // asynchronously.
        List<FileInfo> items = await(() -> {
            List<FileInfo> r = panel.getCurrentDisplayingResults();
            return r.size() == 2 ? r : null;
        });
        assertEquals(new TreeSet<>(Arrays.asList("a.txt", "sub")), names(items));
        // Sorted by name ("a.txt" < "sub") unless the panel's options list folders first.
        boolean dirsFirst = panel.shortcut.getViewOptions().getShowDirFirst();
        assertEquals(dirsFirst ? "sub" : "a.txt", items.get(0).name);
        // a.txt's size is 5 bytes, the length of "hello".
        assertEquals(5, items.get(dirsFirst ? 1 : 0).size);
    }

    @Test
    public void breadcrumbsLeadUpAndABookmarkIsASearchLocation() throws Exception {
        new File(storageFolder("docs"), "inner").mkdir();
        ActivityController<MainActivity2> main = startMain();
        openFromHome(main, "docs", "inner");
        RecyclerView crumbs = main.get().findViewById(R.id.breadcrumb_list);
        // Three crumbs are expected: the storage root, docs and inner.
        BreadcrumbAdapter trail = await(() -> crumbs.getAdapter().getItemCount() == 3 ? (BreadcrumbAdapter) crumbs.getAdapter() : null);
        assertEquals(Arrays.asList("Internal storage", "docs", "inner"),
                Arrays.asList(trail.getItem(0).getLabel(), trail.getItem(1).getLabel(), trail.getItem(2).getLabel()));

        // Tapping the docs crumb posts delayed work, so the looper is advanced 300 ms before the
        // started intent is delivered.
        await(() -> crumbs.findViewHolderForAdapterPosition(1)).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        deliverStarted(main);
        // Waits until the panel lists only "inner" and the trail has shrunk to two crumbs, which
        // shows that navigation went up one level.
        FilePanelFragment docs = await(() -> panel(main.get()) != null
                && panel(main.get()).getCurrentDisplayingResults().size() == 1 && crumbs.getAdapter().getItemCount() == 2 ? panel(main.get()) : null);
        assertEquals("inner", docs.getCurrentDisplayingResults().get(0).name);

        // A folder bookmarked from the panel's menu is a stored location that the search offers.
        docs.onOptionsItemSelected(new RoboMenuItem(R.id.menu_bookmark));
        // Search replaces the panel in the content area, and its location list must then offer the
        // label "docs".
        docs.onOptionsItemSelected(new RoboMenuItem(R.id.menu_search));
        Fragment search = await(() -> main.get().getSupportFragmentManager().findFragmentById(R.id.content) instanceof SearchFragment
                ? main.get().getSupportFragmentManager().findFragmentById(R.id.content) : null);
        RecyclerView locations = await(() -> search.getView().findViewById(R.id.list));
        assertTrue(((LocationsAdapter) locations.getAdapter()).getItems().stream().anyMatch(l -> "docs".equals(l.getLabelName())));
    }

    @Test
    public void foldersComeFirstAndTheSortFromSettingsOrdersThePanel() throws Exception {
        File dir = storageFolder("sorted");
        new File(dir, "zdir").mkdir();
        Files.write(new File(dir, "a.txt").toPath(), "large".getBytes());
        Files.write(new File(dir, "b.txt").toPath(), "s".getBytes());
        // With the default sort, the folder comes first, then the files by name.
        FilePanelFragment panel = openFromHome(startMain(), "sorted");
        assertEquals(Arrays.asList("zdir", "a.txt", "b.txt"), await(() -> order(panel, 3)));

        // The sort is changed through the settings screen's own change listener. A panel opened
        // from a new main screen then orders the files by size: b.txt (1 byte, "s") before a.txt
        // (5 bytes, "large").
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        Preference sort = settings.findPreference("pref_listpref_grid_default_sort");
        sort.getOnPreferenceChangeListener().onPreferenceChange(sort, "2"); // Size
        FilePanelFragment bySize = openFromHome(startMain(), "sorted");
        assertEquals(Arrays.asList("zdir", "b.txt", "a.txt"), await(() -> order(bySize, 3)));
        // The sort preference is set back after the check.
        sort.getOnPreferenceChangeListener().onPreferenceChange(sort, "0");
    }

    /**
     * Returns null unless exactly count items are listed, so await waits for the full listing.
     */
    static List<String> order(FilePanelFragment panel, int count) {
        List<FileInfo> items = panel.getCurrentDisplayingResults();
        return items.size() == count ? items.stream().map(i -> i.name).collect(Collectors.toList()) : null;
    }

    @Test
    public void aFolderEnteredAgainListsWhatIsOnDisk() throws Exception {
        File dir = storageFolder("probe");
        File a = new File(dir, "a.txt");
        // Ten zero bytes, plus a hidden ".secret" that is not listed by default, so the first
        // waits expect one item.
        Files.write(a.toPath(), new byte[10]);
        new File(dir, ".secret").createNewFile();
        ActivityController<MainActivity2> main = startMain();
        MainActivity2 activity = main.get();
        FilePanelFragment probe = openFromHome(main, "probe");
        await(() -> probe.getCurrentDisplayingResults().size() == 1);
        // Back leaves the probe panel; the next panel that shows up is tapped into "probe" again.
        activity.onBackPressed();
        FilePanelFragment panel = tap(activity, await(() -> panel(activity) != probe ? panel(activity) : null), "probe");
        await(() -> panel.getCurrentDisplayingResults().size() == 1);

        // Folder settings replace the panel with DirSettingsFragment. Every child of its view is
        // cast to CheckBox, and the one labelled with the show-hidden-files string is clicked.
        panel.onOptionsItemSelected(new RoboMenuItem(R.id.menu_dir_settings));
        Fragment settings = await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content));
        ViewGroup boxes = await(() -> settings instanceof DirSettingsFragment ? (ViewGroup) settings.getView() : null);
        String label = activity.getString(R.string.pref_show_hidden_files);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            if (label.equals(((CheckBox) boxes.getChildAt(i)).getText().toString())) {
                boxes.getChildAt(i).performClick();
            }
        }
        // Back returns to the panel, which now also lists ".secret".
        activity.onBackPressed();

        FilePanelFragment shown = await(() -> panel(activity));
        assertEquals(new TreeSet<>(Arrays.asList(".secret", "a.txt")),
                names(await(() -> shown.getCurrentDisplayingResults().size() == 2 ? shown.getCurrentDisplayingResults() : null)));

        // Rewritten while away, a.txt is listed at its new size, not at the 10 B that the index keeps.
        activity.onBackPressed();
        // The file grows to 500 bytes while the panel is not shown, and re-entering must list the
        // new size.
        Files.write(a.toPath(), new byte[500]);
        FilePanelFragment again = tap(activity, await(() -> panel(activity) != shown ? panel(activity) : null), "probe");
        await(() -> again.getCurrentDisplayingResults().stream().anyMatch(i -> i.name.equals("a.txt") && i.size == 500));
    }
}

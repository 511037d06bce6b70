package com.bramerel.filebrowser.filemanagers.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.Permissions;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelFragment;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Supplier;

import unnamed.SearchConfig;
import unnamed.SearchQuery;
import unnamed.SearchJobTest;

/** The search screen, opened from the file panel's search item, and a search submitted from it. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.STORAGE_PERMISSIONS);
    }

    static <T> T await(Supplier<T> value) throws InterruptedException {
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

    static <T> T content(MainActivity2 activity, Class<T> type) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        return type.isInstance(f) ? type.cast(f) : null;
    }

    static <T> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Opens the search screen from the panel of a folder the test makes. */
    SearchFragment openSearch(File dir) throws Exception {
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir))).setup().get();
        FilePanelFragment panel = await(() -> content(activity, FilePanelFragment.class));
        panel.onOptionsItemSelected(new RoboMenuItem(R.id.menu_search));
        return await(() -> content(activity, SearchFragment.class));
    }

    @Test
    public void searchScreenShowsTabsAndSubmitListsMatches() throws Exception {
        File dir = SearchJobTest.storage(tmp, "docs");
        new File(dir, "report.pdf").createNewFile();
        new File(dir, "notes.txt").createNewFile();
        SearchFragment search = openSearch(dir);
        TabLayout tabs = search.getView().findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(search.getString(R.string.locations), tabs.getTabAt(0).getText().toString());
        assertEquals(search.getString(R.string.options), tabs.getTabAt(1).getText().toString());

        // Submitting fires ACTION_SEARCH at the searchable main screen, which opens a result panel.
        FileManagerSettings.getInstance().defaultSearchTargets.clear();
        FileManagerSettings.getInstance().defaultSearchTargets.add(Uri.fromFile(dir));
        Intent submit = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "repo");
        MainActivity2 results = Robolectric.buildActivity(MainActivity2.class, submit).setup().get();
        FilePanelFragment panel = await(() -> content(results, FilePanelFragment.class));
        List<FileInfo> found = await(() -> {
            List<FileInfo> r = panel.getCurrentDisplayingResults();
            return r.size() > 0 ? r : null;
        });
        TreeSet<String> names = new TreeSet<>();
        for (FileInfo info : found) {
            names.add(info.name);
        }
        assertEquals("[report.pdf]", names.toString());
    }

    @Test
    public void optionsTabKeepsFractionalSizesAndPickedDates() throws Exception {
        SearchFragment search = openSearch(SearchJobTest.storage(tmp, "docs"));
        OptionsFragment options = await(() -> child(search, OptionsFragment.class));
        ((EditText) options.getView().findViewById(R.id.search_size_at_least)).setText("1.5");
        ((Spinner) options.getView().findViewById(R.id.sp_search_size_chosen)).setSelection(1); // MB
        Calendar newer = Calendar.getInstance();
        newer.set(2024, Calendar.MARCH, 1, 0, 0, 0);
        options.onDateSet(1, newer);

        SearchQuery query = new SearchQuery(SearchConfig.SearchType.USER_SEARCH);
        options.applySearchOptions(query);
        assertArrayEquals(new long[] {1572864L, Long.MAX_VALUE}, query.getSizeInclude());
        assertArrayEquals(new long[] {newer.getTimeInMillis(), Long.MAX_VALUE}, query.getDateInclude());
    }
}

/*
 * Drives MainActivity2 under Robolectric from a folder view into the search screen, submits a
 * narrowed search, and checks which files come back. Static helpers, also used by
 * SearchContentProviderTest, open a folder, reach the SearchFragment through the panel's search
 * item, and find its toolbar SearchView. Each helper waits with await, which idles the main looper
 * and polls until a fragment, view or result exists. The Searchable shadow on SearchManager lets
 * the SearchView resolve the searchable activity. The test writes files that differ in size, age,
 * depth and name, so each filter, and the query itself, excludes one of them.
 */
package com.bramerel.filebrowser.filemanagers.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.Permissions;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Supplier;

import unnamed.DialogCallback;
import unnamed.SearchJobTest;
import unnamed.SetDateDialog;

/** The search screen, opened from the file panel's search item, and a search submitted from it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchScreenTest.Searchable.class)
public class SearchScreenTest {

    /** The host's SearchManager knows no searchable activity; this one reads the manifest's, as the system does. */
    @Implements(SearchManager.class)
    public static class Searchable {
        /**
         * Builds the SearchableInfo from the asked component's manifest meta-data, which is
         * fetched with GET_META_DATA.
         */
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName name) throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            return SearchableInfo.getActivityMetaData(context,
                    context.getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA), 0);
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void grant() {
        // Every test browses storage folders, so permissions are granted before each one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.STORAGE_PERMISSIONS);
    }

    /**
     * Polls up to 200 times, 25 ms apart (about five seconds of sleeps), and idles the main looper
     * before each check. Null and Boolean.FALSE mean not ready, any other value is returned, and a
     * timeout fails the test.
     */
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
        // Returns the fragment in the main content container only when it has the asked type;
        // otherwise it returns null, so await keeps polling while a replacement is pending.
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        return type.isInstance(f) ? type.cast(f) : null;
    }

    static <T> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            // A child counts only once its view exists, so callers can look up views on it right
            // away.
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    static ActivityController<MainActivity2> viewFolder(File dir) {
        // setup takes the activity through create, start and resume, with an ACTION_VIEW intent on
        // the folder's file URI.
        return Robolectric.buildActivity(MainActivity2.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir))).setup();
    }

    /** Opens the search screen from the panel of a folder the test makes. */
    static SearchFragment openSearch(ActivityController<MainActivity2> main) throws Exception {
        MainActivity2 activity = main.get();
        // The panel appears in the content container after setup, so the test polls for it.
        FilePanelFragment panel = await(() -> content(activity, FilePanelFragment.class));
        // The panel's option handler is called directly with a RoboMenuItem that carries the
        // search item's id.
        panel.onOptionsItemSelected(new RoboMenuItem(R.id.menu_search));
        // The search screen replaces the panel in the same container.
        return await(() -> content(activity, SearchFragment.class));
    }

    /** The search field in the search screen's toolbar. */
    static SearchView searchView(SearchFragment search) throws Exception {
        Toolbar toolbar = search.getActivity().findViewById(R.id.main_toolbar);
        return await(() -> {
            // The toolbar menu may not hold the search item yet, so a null item keeps the poll
            // going.
            MenuItem item = toolbar.getMenu().findItem(R.id.menu_search);
            return item != null ? (SearchView) item.getActionView() : null;
        });
    }

    static File write(File file, int size, long modified) throws Exception {
        // Creates any missing parent folders, which the file under sub needs.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        // The time is set after writing, because the write itself moves it to the present.
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void optionsTabNarrowsTheSubmittedSearch() throws Exception {
        File dir = SearchJobTest.storage(tmp, "docs");
        long now = System.currentTimeMillis();
        write(new File(dir, "report.pdf"), 4096, now);
        write(new File(dir, "report-small.txt"), 100, now);
        // The time is set 4000 days back, well over a year, so the newer-than date excludes this
        // file.
        write(new File(dir, "report-2020.pdf"), 4096, now - 4000L * 24 * 3600 * 1000);
        write(new File(dir, "sub/report-deep.doc"), 4096, now);
        // Traced against the filters: report-small.txt at 100 bytes is under 1.5 KB,
        // report-2020.pdf is older than the picked date, sub/report-deep.doc sits in a sub-folder,
        // and notes.txt lacks the query, which leaves report.pdf.
        write(new File(dir, "notes.txt"), 4096, now);
        ActivityController<MainActivity2> main = viewFolder(dir);
        SearchFragment search = openSearch(main);
        TabLayout tabs = search.getView().findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(search.getString(R.string.locations), tabs.getTabAt(0).getText().toString());
        assertEquals(search.getString(R.string.options), tabs.getTabAt(1).getText().toString());

        // Locations: this location only. Options: at least 1.5 KB, newer than a picked date, no sub-folders.
        LocationsFragment locations = await(() -> child(search, LocationsFragment.class));
        RecyclerView list = locations.getView().findViewById(R.id.list);
        // Without a measure and a layout, the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        OptionsFragment options = await(() -> child(search, OptionsFragment.class));
        ((EditText) options.getView().findViewById(R.id.search_size_at_least)).setText("1.5");
        // The click toggles the sub-folder box from its current state rather than setting a fixed
        // value.
        options.getView().findViewById(R.id.cb_search_sub_dirs).performClick();
        options.getView().findViewById(R.id.et_newer_than_text).performClick();
        // Clicking the newer-than field shows a SetDateDialog under the tag SearchOptionsFragment
        // in the options fragment's child manager.
        SetDateDialog date = await(() -> (SetDateDialog) options.getChildFragmentManager()
                .findFragmentByTag("SearchOptionsFragment"));
        Calendar newer = Calendar.getInstance();
        // Picks the date one year back from today, so only the 4000-day-old file falls before it.
        newer.add(Calendar.YEAR, -1);
        ((DatePicker) date.getDialog().findViewById(R.id.date_picker)).updateDate(
                newer.get(Calendar.YEAR), newer.get(Calendar.MONTH), newer.get(Calendar.DAY_OF_MONTH));
        // The positive button is pressed through the dialog's callback rather than by a view
        // click.
        date.onButtonClicked(DialogCallback.ButtonType.Positive);

        // Submitting fires ACTION_SEARCH at the searchable main screen; being singleTop, it is paused, gets
        // the intent and resumes, and opens a result panel.
        searchView(search).setQuery("report", true);
        // Robolectric only records the started intent and does not deliver it, so the test takes
        // the intent and delivers it itself.
        Intent submit = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, submit.getAction());
        main.pause().newIntent(submit).resume();
        FilePanelFragment panel = await(() -> content(main.get(), FilePanelFragment.class));
        List<FileInfo> found = await(() -> {
            List<FileInfo> r = panel.getCurrentDisplayingResults();
            // An empty list counts as not ready, so the wait ends at the first result, and a
            // search that finds nothing times out.
            return r.size() > 0 ? r : null;
        });
        TreeSet<String> names = new TreeSet<>();
        for (FileInfo info : found) {
            names.add(info.name);
        }
        // TreeSet's toString gives the sorted names in brackets, so report.pdf must be the only
        // file found.
        assertEquals("[report.pdf]", names.toString());
    }
}

/*
 * Builds the index through the settings screen's refresh row for a storage folder with two files.
 * It then opens the search screen on that folder, types a query, and queries the app's index
 * provider at its suggestion path directly. The shadow SearchScreenTest.Searchable supplies the
 * manifest's searchable info. Exactly one suggestion, for report.pdf, must come back, with the
 * file's name as the first text column and its file URI as the intent data.
 */
package com.bramerel.filebrowser.filemanagers.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;
import android.preference.Preference;

import com.bramerel.filebrowser.filemanagers.Permissions;
import com.bramerel.filebrowser.filemanagers.preference.PreferencesActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.SearchJobTest;

/** Live suggestions: on a fresh install, typing in the search screen lists indexed files of every storage root. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchScreenTest.Searchable.class)
public class SearchContentProviderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void freshInstallSuggestsFromTheIndex() throws Exception {
        // Storage permissions are needed for the index refresh to read the folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.STORAGE_PERMISSIONS);
        File dir = SearchJobTest.storage(tmp, "docs");
        new File(dir, "report.pdf").createNewFile();
        new File(dir, "photo.jpg").createNewFile();
        // Settings: refresh the index.
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        Preference refresh = settings.findPreference("pref_refresh_indexer");
        refresh.getOnPreferenceClickListener().onPreferenceClick(refresh);
        // Waits until the refresh toast shows, which is the signal that indexing has ended.
        SearchScreenTest.await(() -> "Index refresh finished".equals(ShadowToast.getTextOfLatestToast()));

        // Typing points the suggestion provider at the screen's search. The host's SearchView runs no
        // suggestion filter, so the provider is asked as SearchManager does with the searchable's selection.
        SearchScreenTest.searchView(SearchScreenTest.openSearch(SearchScreenTest.viewFolder(dir))).setQuery("report", false);
        String authority = RuntimeEnvironment.getApplication().getPackageName() + ".index";
        // SUGGEST_URI_PATH_QUERY is search_suggest_query, and limit=50 caps the number of rows
        // asked for.
        Uri uri = Uri.parse("content://" + authority + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "?limit=50");
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, null, " ?", new String[] {"report"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("report.pdf", c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            assertEquals(Uri.fromFile(new File(dir, "report.pdf")).toString(),
                    c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
        }
    }
}

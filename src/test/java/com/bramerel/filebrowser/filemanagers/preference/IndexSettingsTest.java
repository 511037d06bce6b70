/*
 * Opens PreferencesActivity over a storage folder that holds two files, and drives its index rows
 * by calling their click listeners directly. The size row's title must show IndexManager's entry
 * count. The clear row's confirmation dialog must empty the index and retitle the row with zero,
 * and the refresh row must end with a toast. Each asynchronous step is awaited by idling the main
 * looper and polling the latest toast's text. A second test checks that the background-index box
 * is checked when no choice is stored.
 */
package com.bramerel.filebrowser.filemanagers.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.bramerel.filebrowser.filemanagers.Permissions;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.index.IndexManager;
import com.bramerel.filebrowser.filemanagers.filesystem.index.IndexUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.SearchJobTest;

/**
 * Index settings: the size row counts the index, clear empties it, refresh reports its end; the
 * background-index box shows the code's default.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexSettingsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sizeClearAndRefresh() throws Exception {
        // Indexing reads the storage folder, so storage permissions are granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.STORAGE_PERMISSIONS);
        File dir = SearchJobTest.storage(tmp, "docs");
        new File(dir, "a.txt").createNewFile();
        new File(dir, "b.txt").createNewFile();
        // Clearing first leaves only entries from this test's folder in the count.
        IndexManager.getInstance().clearIndex();
        IndexUtil.indexUri(null, Uri.fromFile(dir));
        ShadowLooper.idleMainLooper();
        int count = IndexManager.getInstance().countEntries();
        // The check is for at least two, since the index may hold entries beyond the two files.
        assertTrue(count >= 2);

        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        Preference size = activity.findPreference("pref_index_size");
        assertEquals(activity.getString(R.string.index_size_files, count), size.getTitle().toString());

        Preference clear = activity.findPreference("pref_clear_indexer");
        clear.getOnPreferenceClickListener().onPreferenceClick(clear);
        // The clear listener opens a confirmation dialog, and its positive button starts the
        // clearing.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 200 times, 25 ms apart, until the clear toast shows. The loop never fails by
        // itself; the asserts after it do.
        for (int i = 0; i < 200 && !activity.getString(R.string.index_clear).equals(ShadowToast.getTextOfLatestToast()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals(0, IndexManager.getInstance().countEntries());
        // The row's title is updated in place to a zero count, without reopening the screen.
        assertEquals(activity.getString(R.string.index_size_files, 0), size.getTitle().toString());

        Preference refresh = activity.findPreference("pref_refresh_indexer");
        refresh.getOnPreferenceClickListener().onPreferenceClick(refresh);
        for (int i = 0; i < 200 && !"Index refresh finished".equals(ShadowToast.getTextOfLatestToast()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // Fails here if the refresh toast never appeared during the polling.
        assertEquals("Index refresh finished", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backgroundIndexShowsTheCodesDefault() {
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        CheckBoxPreference background = (CheckBoxPreference) activity.findPreference("pref_background_index");
        assertTrue(background.isChecked());
        // getBoolean with a default of true passes when the value is stored as true or not stored
        // at all.
        assertTrue(FileManagerSettings.getPreferences().getBoolean("background_index", true));
    }
}

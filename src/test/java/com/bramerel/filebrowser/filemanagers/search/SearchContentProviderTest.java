package com.bramerel.filebrowser.filemanagers.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.bramerel.filebrowser.filemanagers.Permissions;
import com.bramerel.filebrowser.filemanagers.filesystem.index.IndexManager;
import com.bramerel.filebrowser.filemanagers.filesystem.index.IndexUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import unnamed.SearchJobTest;

/** Live suggestions: the manifest's provider answers the SearchView's query with rows from the index. */
@RunWith(RobolectricTestRunner.class)
public class SearchContentProviderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void suggestionsComeFromTheIndex() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.STORAGE_PERMISSIONS);
        File dir = SearchJobTest.storage(tmp, "docs");
        new File(dir, "report.pdf").createNewFile();
        new File(dir, "photo.jpg").createNewFile();
        IndexManager.getInstance().clearIndex();
        IndexUtil.indexUri(null, Uri.fromFile(dir));
        ShadowLooper.idleMainLooper();

        String authority = RuntimeEnvironment.getApplication().getPackageName() + ".index";
        Uri uri = Uri.parse("content://" + authority + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/repo");
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, null, " ?", new String[] {"repo"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("report.pdf", c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            assertEquals(Uri.fromFile(new File(dir, "report.pdf")).toString(),
                    c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
        }
    }
}

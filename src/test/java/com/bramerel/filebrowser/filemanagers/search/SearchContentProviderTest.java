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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Live suggestions: the manifest's provider answers the SearchView's query with rows from the index. */
@RunWith(RobolectricTestRunner.class)
public class SearchContentProviderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A folder on a mounted external storage under the test's own folder (the local file system
     * grants access to storage volumes only; Robolectric's default one lies under "external-cache",
     * which the default search excludes skip).
     */
    File storage(String name) {
        File sdcard = new File(tmp.getRoot(), "sdcard");
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Drop the volume list and the index database that an earlier test's application left.
        ReflectionHelpers.setStaticField(unnamed.StorageManager.class, "instance", null);
        ReflectionHelpers.setStaticField(
                com.bramerel.filebrowser.filemanagers.filesystem.index.IndexManager.class, "instance", null);
        File dir = new File(sdcard, name);
        dir.mkdirs();
        return dir;
    }

    @Test
    public void suggestionsComeFromTheIndex() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.STORAGE_PERMISSIONS);
        File dir = storage("docs");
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

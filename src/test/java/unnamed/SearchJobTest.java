package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;

import com.bramerel.filebrowser.filemanagers.Permissions;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.index.IndexManager;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundTask;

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
import java.io.FileOutputStream;
import java.util.TreeSet;

/** A search run walks the folders the test makes and reports the files that match name, size and date. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A folder on a mounted external storage under the test's own folder (the local file system
     * grants access to storage volumes only; Robolectric's default one lies under "external-cache",
     * which the default search excludes skip).
     */
    public static File storage(TemporaryFolder tmp, String name) {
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

    static File write(File dir, String name, int size, long modified) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void searchWalksSubfoldersAndAppliesNameSizeAndDate() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.STORAGE_PERMISSIONS);
        IndexManager.getInstance().clearIndex();
        long now = System.currentTimeMillis();
        File dir = storage(tmp, "docs");
        write(dir, "old.txt", 2000, now - 30L * 86400000L);     // too old
        write(dir, "small.txt", 100, now);                      // too small
        write(dir, "photo.jpg", 5000, now);                     // wrong name
        write(dir, "sub/deep.TXT", 3000, now);                  // matches, in a sub-folder

        SearchQuery query = new SearchQuery(SearchConfig.SearchType.USER_SEARCH);
        query.addTarget(Uri.fromFile(dir));
        query.setNameInclude("*.txt");
        query.setCaseInsensitive(true);
        query.setRecursive(true);
        query.setSizeInclude(1500, Long.MAX_VALUE);
        query.setDateInclude(now - 86400000L, Long.MAX_VALUE);

        final TreeSet<String> names = new TreeSet<>();
        final boolean[] finished = new boolean[1];
        BackgroundTask<SearchJob.SearchResult> task = new BackgroundTask<SearchJob.SearchResult>(
                RuntimeEnvironment.getApplication(), SearchJob.createArgs(query)) {
            @Override
            protected void onResult(SearchJob.SearchResult result) {
                for (FileInfo info : result.results) {
                    names.add(info.name);
                }
                finished[0] |= result.finished;
            }
        };
        task.start();
        for (int i = 0; i < 400 && !finished[0]; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals("[deep.TXT]", names.toString());
    }
}

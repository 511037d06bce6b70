package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest;

import com.bramerel.filebrowser.filemanagers.jobs.BackgroundTask;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** Storage scan and storage totals, run as the main screen runs them, on a folder the test makes. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static <T extends JobFeedback> T run(JobRequest request) throws InterruptedException {
        AtomicReference<T> out = new AtomicReference<>();
        new BackgroundTask<T>(RuntimeEnvironment.getApplication(), request) {
            @Override
            protected void onResult(T result) {
                out.set(result);
            }
        }.start();
        for (int i = 0; i < 500 && out.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return out.get();
    }

    static void write(File file, int bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void storageScreenShowsTheScannedTotals() throws Exception {
        new FilePanelTest().grant();
        File docs = FilePanelTest.storageFolder("docs");
        write(new File(docs, "a.bin"), 3000);
        new File(docs, "sub").mkdir();
        write(new File(docs, "sub/b.bin"), 7000);
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class, new Intent(Intent.ACTION_MAIN)).setup().get();

        FilePanelTest.await(() -> activity.<View>findViewById(R.id.storage_info_holder)).performClick();

        ArrayList<View> found = new ArrayList<>();
        FilePanelTest.await(() -> {
            activity.findViewById(R.id.content).findViewsWithText(found, "docs: 2 files, " + FileUtils.formatSize(10000), View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        assertEquals("Storage locations", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void totalsSumTheVolumes() throws Exception {
        File root = tmp.newFolder("vol");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(root, 100, 40, 30);
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(root));

        TotalStorageJob.StorageResult result = run(TotalStorageJob.paramsFor(uris));

        assertEquals(100L * 4096, result.getTotal());
        assertEquals(30L * 4096, result.getAvailable());
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.bramerel.filebrowser.filemanagers.jobs.BackgroundTask;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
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
    public void scanCountsTheWholeTree() throws Exception {
        File root = tmp.newFolder("scan");
        write(new File(root, "a.bin"), 10);
        File sub = new File(root, "sub");
        sub.mkdir();
        write(new File(sub, "b.bin"), 5);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(root, 100, 40, 30);

        StorageScanResult result = run(StorageScanJob.createJob(Uri.fromFile(root), true));

        assertEquals(true, result.finished);
        assertEquals(2, result.root.getChildren().size());
        assertEquals(15, result.root.getTotalSize());
        assertEquals(2, result.root.getFileCount());
        assertEquals(5, result.root.findChild("sub").getTotalSize());
        assertEquals(100L * 4096, result.totalSize);
        assertEquals(70L * 4096, result.usedSize);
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

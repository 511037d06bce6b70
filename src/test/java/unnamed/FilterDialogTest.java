package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.Permissions;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Supplier;

/** The panel's filter item opens the filter dialog; its type buttons change the listed files. */
@RunWith(RobolectricTestRunner.class)
public class FilterDialogTest {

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

    static String names(FilePanelFragment panel) {
        TreeSet<String> names = new TreeSet<>();
        for (FileInfo info : panel.getCurrentDisplayingResults()) {
            names.add(info.name);
        }
        return names.toString();
    }

    /** Opens the filter, taps the given type buttons and OK; returns the listing that follows. */
    static String filter(MainActivity2 activity, FilePanelFragment panel, String before, int... buttons)
            throws Exception {
        panel.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
        FilterDialogFragment dialog = await(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag("AstroFilter");
            return f != null && f.getView() != null ? (FilterDialogFragment) f : null;
        });
        for (int id : buttons) {
            dialog.getView().findViewById(id).performClick();
        }
        dialog.onButtonClicked(DialogCallback.ButtonType.Positive);
        return await(() -> {
            String now = names(panel);
            return now.equals(before) ? null : now;
        });
    }

    @Test
    public void typeButtonsFilterTheList() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.STORAGE_PERMISSIONS);
        File dir = storage("docs");
        new File(dir, "photo.jpg").createNewFile();
        new File(dir, "notes.txt").createNewFile();
        new File(dir, "sub").mkdir();
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir))).setup().get();
        FilePanelFragment panel = await(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content);
            return f instanceof FilePanelFragment && ((FilePanelFragment) f).getCurrentDisplayingResults().size() == 3
                    ? (FilePanelFragment) f : null;
        });

        // Pictures only: documents and folders go.
        String pictures = filter(activity, panel, "[notes.txt, photo.jpg, sub]", R.id.rl_mimetype_btn_one);
        assertEquals("[photo.jpg]", pictures);
        // All lifts the filter again.
        String all = filter(activity, panel, pictures, R.id.rl_mimetype_btn_six);
        assertEquals("[notes.txt, photo.jpg, sub]", all);
    }
}

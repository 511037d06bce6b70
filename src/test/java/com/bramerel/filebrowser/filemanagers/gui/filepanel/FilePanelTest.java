package com.bramerel.filebrowser.filemanagers.gui.filepanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.Permissions;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Supplier;

import unnamed.DirSettingsFragment;
import unnamed.StorageManager;

/** The file panel, started from the main screen on folders the test makes. */
@RunWith(RobolectricTestRunner.class)
public class FilePanelTest {

    @Before
    public void grant() throws Exception {
        // Robolectric gives each test a new storage folder; drop the volumes cached by an earlier test.
        Field cached = StorageManager.class.getDeclaredField("instance");
        cached.setAccessible(true);
        cached.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.STORAGE_PERMISSIONS);
        // Local folders are opened only on a mounted storage volume (LocalFileSystem.checkAccess).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A new folder on the primary storage volume, which Robolectric makes per test. */
    public static File storageFolder(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        assertTrue(dir.mkdirs());
        return dir;
    }

    /** Idles the main looper until the condition holds (jobs run on background threads). */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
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

    public static MainActivity2 viewFolder(File dir) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir));
        return Robolectric.buildActivity(MainActivity2.class, intent).setup().get();
    }

    public static FilePanelFragment panel(MainActivity2 activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        return f instanceof FilePanelFragment ? (FilePanelFragment) f : null;
    }

    static TreeSet<String> names(List<FileInfo> infos) {
        TreeSet<String> names = new TreeSet<>();
        for (FileInfo info : infos) {
            names.add(info.name);
        }
        return names;
    }

    @Test
    public void browseFolderListsItsFiles() throws Exception {
        File dir = storageFolder("docs");
        Files.write(new File(dir, "a.txt").toPath(), "hello".getBytes());
        new File(dir, "sub").mkdir();
        MainActivity2 activity = viewFolder(dir);
        FilePanelFragment panel = await(() -> panel(activity));
        List<FileInfo> items = await(() -> {
            List<FileInfo> r = panel.getCurrentDisplayingResults();
            return r.size() == 2 ? r : null;
        });
        assertEquals(new TreeSet<>(Arrays.asList("a.txt", "sub")), names(items));
        // Sorted by name ("a.txt" < "sub") unless the panel's options list folders first.
        boolean dirsFirst = panel.shortcut.getViewOptions().getShowDirFirst();
        assertEquals(dirsFirst ? "sub" : "a.txt", items.get(0).name);
        assertEquals(5, items.get(dirsFirst ? 1 : 0).size);
    }

    @Test
    public void folderOptionShowsHiddenFilesAfterBack() throws Exception {
        File dir = storageFolder("opts");
        new File(dir, "a.txt").createNewFile();
        new File(dir, ".secret").createNewFile();
        MainActivity2 activity = viewFolder(dir);
        FilePanelFragment panel = await(() -> panel(activity));
        await(() -> panel.getCurrentDisplayingResults().size() == 1);

        panel.onOptionsItemSelected(new RoboMenuItem(R.id.menu_dir_settings));
        Fragment settings = await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content));
        ViewGroup boxes = await(() -> settings instanceof DirSettingsFragment ? (ViewGroup) settings.getView() : null);
        String label = activity.getString(R.string.pref_show_hidden_files);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            if (label.equals(((CheckBox) boxes.getChildAt(i)).getText().toString())) {
                boxes.getChildAt(i).performClick();
            }
        }
        activity.onBackPressed();

        FilePanelFragment shown = await(() -> panel(activity));
        assertEquals(new TreeSet<>(Arrays.asList(".secret", "a.txt")),
                names(await(() -> shown.getCurrentDisplayingResults().size() == 2 ? shown.getCurrentDisplayingResults() : null)));
    }
}

package com.bramerel.filebrowser.filemanagers.gui.filepanel;

import static com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest.await;
import static com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest.panel;
import static com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest.storageFolder;
import static com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest.viewFolder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.OpenUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import unnamed.ConfirmDeleteDialog;
import unnamed.DialogCallback;
import unnamed.LocationShortcut;

/** File operations chosen in the panel of the main screen act on real files. */
@RunWith(RobolectricTestRunner.class)
public class FileOpsTest {

    @Before
    public void grant() throws Exception {
        new FilePanelTest().grant();
    }

    static File write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** Opens the folder on the main screen and selects all its items once they are listed. */
    static FilePanelFragment selectAllIn(MainActivity2 activity, int count) throws Exception {
        FilePanelFragment panel = await(() -> panel(activity));
        await(() -> panel.getCurrentDisplayingResults().size() == count);
        activity.findViewById(R.id.select_menu_select_all).performClick();
        assertEquals(count, panel.getSelectedFiles().size());
        return panel;
    }

    @Test
    public void copyThenPasteIntoAnotherFolder() throws Exception {
        File src = storageFolder("src");
        File dest = storageFolder("dest");
        write(new File(src, "a.txt"), "alpha");
        MainActivity2 activity = viewFolder(src);
        FilePanelFragment source = selectAllIn(activity, 1);

        source.onActionItemClicked(null, new RoboMenuItem(R.id.select_menu_copy));
        OpenUtils.openTargetDirectly(activity, new LocationShortcut(Uri.fromFile(dest)));
        await(() -> panel(activity) != source && panel(activity) != null && panel(activity).isResumed());
        activity.findViewById(R.id.btn_paste).performClick();

        File copied = new File(dest, "a.txt");
        await(() -> copied.length() == 5);
        assertEquals("alpha", new String(Files.readAllBytes(copied.toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(src, "a.txt").exists());
    }

    @Test
    public void deleteAfterConfirm() throws Exception {
        File dir = storageFolder("del");
        File doomed = write(new File(dir, "old.txt"), "x");
        MainActivity2 activity = viewFolder(dir);
        FilePanelFragment panel = selectAllIn(activity, 1);

        panel.onActionItemClicked(null, new RoboMenuItem(R.id.select_menu_delete));
        ConfirmDeleteDialog dialog = await(() -> (ConfirmDeleteDialog)
                activity.getSupportFragmentManager().findFragmentByTag("ConfirmDelete"));
        dialog.onButtonClicked(DialogCallback.ButtonType.Positive);

        await(() -> !doomed.exists());
        assertFalse(doomed.exists());
        assertTrue(dir.exists());
    }
}

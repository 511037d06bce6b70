/*
 * Checks which screen a file opens from the main screen's file panel. A PNG goes to
 * ImageViewerActivity with its file uri. A text file resolves to TextEditorActivity through a
 * FileContentProvider uri, and can be edited and saved there. A zip opened through ArchiveDialog
 * gets a new panel listing its entries, and a corrupt zip must not be shown as an empty folder.
 * Folder setup, panel lookup and waiting come from FilePanelTest, and each test waits for the
 * background listing before clicking.
 */
package com.bramerel.filebrowser.filemanagers.gui;

import static com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest.await;
import static com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest.panel;
import static com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest.storageFolder;
import static com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest.viewFolder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelFragment;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest;
import com.bramerel.filebrowser.filemanagers.provider.FileContentProvider;
import com.bramerel.filebrowser.filemanagers.tools.editor.TextEditorActivity;
import com.bramerel.filebrowser.filemanagers.tools.image.ImageViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import unnamed.ArchiveDialog;
import unnamed.DialogCallback;

import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Files opened from the main screen go to the viewer their type calls for. */
@RunWith(RobolectricTestRunner.class)
public class OpenFileTest {

    @Before
    public void grant() throws Exception {
        // Reuses FilePanelTest's grant so the permissions match those tests.
        new FilePanelTest().grant();
    }

    @Test
    public void imageClickedInPanelOpensImageViewer() throws Exception {
        File dir = storageFolder("pics");
        File png = new File(dir, "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Writes a real 4 by 4 PNG so the file holds valid image data.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity2 activity = viewFolder(dir);
        FilePanelFragment panel = await(() -> panel(activity));
        // The listing loads in the background; the click below needs the single file to be in the
        // panel first.
        await(() -> panel.getCurrentDisplayingResults().size() == 1);
        // Discards activities started during setup, so the next started intent is the one the
        // click causes.
        shadowOf(activity).clearNextStartedActivities();

        // Position 0 is the folder's only file; no view is passed.
        panel.onItemClick(null, 0);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Uri.fromFile(png), started.getData());
    }

    @Test
    public void textFileClickedInPanelOpensTextEditor() throws Exception {
        File txt = new File(storageFolder("notes"), "note.txt");
        Files.write(txt.toPath(), "hello text".getBytes());
        MainActivity2 activity = viewFolder(txt.getParentFile());
        FilePanelFragment panel = await(() -> panel(activity));
        await(() -> panel.getCurrentDisplayingResults().size() == 1);
        shadowOf(activity).clearNextStartedActivities();

        panel.onItemClick(null, 0);

        // The text editor intent is awaited rather than read at once.
        Intent started = await(() -> shadowOf(activity).getNextStartedActivity());
        // A text file goes out as a content uri from FileContentProvider, not as its file uri.
        assertEquals(FileContentProvider.uriForPath(txt.getPath()), started.getData());
        // The intent is resolved through the package manager, so it may name no component and
        // still must land on TextEditorActivity.
        assertEquals(TextEditorActivity.class.getName(),
                activity.getPackageManager().resolveActivity(started, 0).activityInfo.name);

        // The editor opened with that intent shows the file's text, and its save button writes the edit to disk.
        TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, started).setup().get();
        EditText text = editor.findViewById(R.id.file_data);
        // Waits until the editor is enabled and holds the file's text before editing it.
        await(() -> text.isEnabled() && "hello text".equals(text.getText().toString()));
        text.setText("new text");
        editor.findViewById(R.id.fab).performClick();
        // The save-complete toast marks the end of the save; only then is the file read back from
        // disk.
        await(() -> editor.getString(R.string.save_complete).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("new text", new String(Files.readAllBytes(txt.toPath())));
    }

    @Test
    public void zipClickedInPanelOpensPanelListingItsEntries() throws Exception {
        File dir = storageFolder("zips");
        File zip = new File(dir, "a.zip");
        // Two entries, each holding its own name as content.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[] {"one.txt", "two.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
                out.closeEntry();
            }
        }
        FilePanelFragment zipPanel = openZipFrom(dir);
        List<FileInfo> entries = await(() -> {
            List<FileInfo> r = zipPanel.getCurrentDisplayingResults();
            // Returns null until both entries are listed, so await keeps waiting.
            return r.size() == 2 ? r : null;
        });
        TreeSet<String> names = new TreeSet<>();
        for (FileInfo info : entries) {
            names.add(info.name);
        }
        assertEquals(new TreeSet<>(Arrays.asList("one.txt", "two.txt")), names);
    }

    /** Opens the folder's only file, a zip, from the panel with the archive dialog's Open; returns the zip's panel. */
    static FilePanelFragment openZipFrom(File dir) throws Exception {
        MainActivity2 activity = viewFolder(dir);
        FilePanelFragment folder = await(() -> panel(activity));
        await(() -> folder.getCurrentDisplayingResults().size() == 1);

        folder.onItemClick(null, 0);
        // The archive dialog is found by the fragment tag "EX".
        ArchiveDialog dialog = await(() -> (ArchiveDialog) activity.getSupportFragmentManager().findFragmentByTag("EX"));
        dialog.onButtonClicked(DialogCallback.ButtonType.Positive);
        // The zip's panel is whichever panel differs from the folder's panel.
        return await(() -> panel(activity) != folder ? panel(activity) : null);
    }

    @Test
    public void zipThatIsNotAZipIsNotListedAsAnEmptyFolder() throws Exception {
        File dir = storageFolder("badzip");
        // A .zip name over plain text, so opening the file as an archive fails.
        Files.write(new File(dir, "bad.zip").toPath(), "not a zip".getBytes());
        FilePanelFragment zipPanel = openZipFrom(dir);

        // The listing fails: the panel never shows the archive as an empty folder.
        TextView state = zipPanel.getView().findViewById(R.id.tv_empty_text);
        String empty = zipPanel.getString(R.string.empty);
        // For 60 rounds of 50 ms, about 3 seconds, each pass checks that the empty-folder text has
        // not appeared.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper();
            assertNotEquals(empty, state.getText().toString());
            Thread.sleep(50);
        }
        assertTrue(zipPanel.getCurrentDisplayingResults().isEmpty());
    }
}

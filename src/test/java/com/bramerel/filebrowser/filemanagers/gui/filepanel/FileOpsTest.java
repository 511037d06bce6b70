/*
 * Robolectric tests that run the panel's file actions from the main screen and check the result on
 * real files in folders made for each test. Each test writes its files, opens the folder with
 * viewFolder and usually selects every listed item with selectAllIn. It then fires a menu item
 * through onActionItemClicked or onOptionsItemSelected and answers any dialog, found by its
 * fragment tag. Last, it polls with await until the disk or the view shows the change, since the
 * work runs off the main thread. Setup and polling come from FilePanelTest, and SelectionTest
 * reuses write, texts and zipEntry.
 */
package com.bramerel.filebrowser.filemanagers.gui.filepanel;

import static com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest.await;
import static com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest.panel;
import static com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest.storageFolder;
import static com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest.viewFolder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.OpenUtils;
import com.bramerel.filebrowser.filemanagers.provider.FileContentProvider;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import unnamed.ActivityChooser;
import unnamed.ConfirmDeleteDialog;
import unnamed.FileDetailsDialog;
import unnamed.ShortcutManager;
import unnamed.DialogCallback;
import unnamed.FileInfoDialog;
import unnamed.NewFolderDialog;
import unnamed.LocationShortcut;

/** File operations chosen in the panel of the main screen act on real files. */
@RunWith(RobolectricTestRunner.class)
public class FileOpsTest {

    /**
     * Reuses FilePanelTest's setup: the cached storage volumes are cleared, storage permissions
     * are granted and external storage reads as mounted before any folder is opened.
     */
    @Before
    public void grant() throws Exception {
        new FilePanelTest().grant();
    }

    /**
     * Writes the text as UTF-8, replacing any content, and returns the same file so callers can
     * keep a handle to it. The stream is closed before returning, so length checks see every byte:
     * "alpha" gives 5.
     */
    static File write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** Opens the folder on the main screen and selects all its items once they are listed. */
    public static FilePanelFragment selectAllIn(MainActivity2 activity, int count) throws Exception {
        // The panel fragment appears only after the fragment transaction runs, and the listing
        // loads asynchronously. Waiting for the exact count keeps select-all from acting on a
        // partial list, and the assert proves that every listed item was selected.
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

        // The action mode argument is null because the handler is called directly. Copy only
        // records the selection; nothing is written until paste is pressed in another panel.
        source.onActionItemClicked(null, new RoboMenuItem(R.id.select_menu_copy));
        // Opening the destination replaces the panel. The wait needs a panel that differs from the
        // source and is resumed, so the paste button acts on dest rather than src.
        OpenUtils.openTargetDirectly(activity, new LocationShortcut(Uri.fromFile(dest)));
        await(() -> panel(activity) != source && panel(activity) != null && panel(activity).isResumed());
        activity.findViewById(R.id.btn_paste).performClick();

        File copied = new File(dest, "a.txt");
        // Polls for all 5 bytes of "alpha" before reading the copy. The source still existing is
        // what tells copy apart from move.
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
        // Delete does not remove anything by itself; it opens the dialog tagged "ConfirmDelete",
        // and the file goes only after the positive button.
        ConfirmDeleteDialog dialog = await(() -> (ConfirmDeleteDialog)
                activity.getSupportFragmentManager().findFragmentByTag("ConfirmDelete"));
        dialog.onButtonClicked(DialogCallback.ButtonType.Positive);

        await(() -> !doomed.exists());
        assertFalse(doomed.exists());
        // Only the selected file is removed; the folder that held it stays.
        assertTrue(dir.exists());
        // Delete closes the dialog, so it can't be pressed a second time.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ConfirmDelete"));
    }
    @Test
    public void cutThenPasteMovesTheFile() throws Exception {
        File src = storageFolder("msrc");
        File dest = storageFolder("mdest");
        write(new File(src, "m.txt"), "moved");
        MainActivity2 activity = viewFolder(src);
        FilePanelFragment source = selectAllIn(activity, 1);

        // Move uses the same paste flow as copy.
        source.onActionItemClicked(null, new RoboMenuItem(R.id.select_menu_move));
        OpenUtils.openTargetDirectly(activity, new LocationShortcut(Uri.fromFile(dest)));
        await(() -> panel(activity) != source && panel(activity) != null && panel(activity).isResumed());
        activity.findViewById(R.id.btn_paste).performClick();

        File moved = new File(dest, "m.txt");
        // Both conditions are required, so a copy that left the source behind would time out here.
        await(() -> moved.length() == 5 && !new File(src, "m.txt").exists());
        assertEquals("moved", new String(Files.readAllBytes(moved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void newFolderFromTheMenu() throws Exception {
        File dir = storageFolder("nf");
        // A folder and two files give the listing entries of both kinds, so the final check can
        // show that the new folder was added and none of the others were lost.
        assertTrue(new File(dir, "inner").mkdir());
        write(new File(dir, "notes.pdf"), "pdf");
        write(new File(dir, "report.txt"), "text");
        MainActivity2 activity = viewFolder(dir);
        FilePanelFragment panel = await(() -> panel(activity));
        await(() -> panel.getCurrentDisplayingResults() != null);

        // Nothing is selected, so the options menu is used rather than the action menu; the dialog
        // is registered under the tag "dialog".
        panel.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new_folder));
        NewFolderDialog dialog = await(() -> (NewFolderDialog)
                activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        // The name field is located by walking the dialog's views. await retries until the
        // dialog's view has been inflated and holds an EditText.
        await(() -> findEdit(dialog.getView())).setText("made");
        dialog.onButtonClicked(DialogCallback.ButtonType.Positive);

        File made = new File(dir, "made");
        await(made::isDirectory);
        assertTrue(made.isDirectory());
        // The panel lists the folder's other entries beside the new one.
        List<String> all = Arrays.asList("inner", "made", "notes.pdf", "report.txt");
        // Names are sorted so that the comparison does not depend on the panel's sort options.
        Supplier<List<String>> names = () -> panel.getCurrentDisplayingResults().stream()
                .map(i -> i.name).sorted().collect(Collectors.toList());
        await(() -> names.get().equals(all));
        // After the first match, waits half a second and checks again, so the listing must stay
        // correct rather than only pass through the right state.
        Thread.sleep(500);
        assertEquals(all, await(names));
    }

    /**
     * Depth-first search that returns the view itself if it is an EditText, otherwise the first
     * EditText among its descendants in child order. It returns null when none exists or when view
     * is null, because instanceof is false for null.
     */
    public static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void renameThroughTheInfoDialog() throws Exception {
        File dir = storageFolder("ren");
        File old = write(new File(dir, "before.txt"), "same");
        MainActivity2 activity = viewFolder(dir);
        FilePanelFragment panel = selectAllIn(activity, 1);

        // Rename opens FileInfoDialog under the tag "dialog", with the name field filled with the
        // current name.
        panel.onActionItemClicked(null, new RoboMenuItem(R.id.select_menu_rename));
        FileInfoDialog dialog = await(() -> (FileInfoDialog)
                activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        EditText name = await(() -> findEdit(dialog.getView()));
        assertEquals("before.txt", name.getText().toString());
        name.setText("after.txt");
        dialog.onButtonClicked(DialogCallback.ButtonType.Positive);

        File renamed = new File(dir, "after.txt");
        // Waits for the 4 bytes of "same" under the new name and for the old name to be gone, so a
        // copy would not pass.
        await(() -> renamed.length() == 4 && !old.exists());
        assertEquals("same", new String(Files.readAllBytes(renamed.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void newFolderUnderATakenNameIsRefusedWithAMessage() throws Exception {
        File dir = storageFolder("clash");
        // The name clashes with a plain file, not a folder; it is the panel's only entry.
        File taken = write(new File(dir, "taken"), "keep");
        MainActivity2 activity = viewFolder(dir);
        FilePanelFragment panel = await(() -> panel(activity));
        await(() -> panel.getCurrentDisplayingResults().size() == 1);

        panel.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new_folder));
        NewFolderDialog dialog = await(() -> (NewFolderDialog)
                activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        await(() -> findEdit(dialog.getView())).setText("taken");
        dialog.onButtonClicked(DialogCallback.ButtonType.Positive);

        // The refusal message can be shown by any fragment, so every attached fragment's visible
        // text is searched for it. The unchanged file content then shows that nothing was
        // replaced.
        String message = activity.getString(R.string.file_already_exists);
        await(() -> {
            for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f.getView() != null && texts(f.getView()).contains(message)) {
                    return true;
                }
            }
            return false;
        });
        assertEquals("keep", new String(Files.readAllBytes(taken.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void zipPacksTheSelectionBesideIt() throws Exception {
        File dir = storageFolder("zp");
        write(new File(dir, "z.txt"), "zipped");
        MainActivity2 activity = viewFolder(dir);
        FilePanelFragment panel = selectAllIn(activity, 1);

        // Zip runs without a dialog. The archive is checked beside the file under the file's base
        // name, "z.zip" for "z.txt".
        panel.onActionItemClicked(null, new RoboMenuItem(R.id.select_menu_zip));

        File zip = new File(dir, "z.zip");
        // A non-zero length alone can mean a half-written archive, so the wait also requires the
        // entry to be readable.
        await(() -> zip.length() > 0 && zipEntry(zip, "z.txt") != null);
        assertEquals("zipped", zipEntry(zip, "z.txt"));
    }

    /**
     * Returns the entry's content as UTF-8. It returns null when the entry is missing or when the
     * archive can't be opened or read yet, so callers inside await keep polling while the archive
     * is still being written.
     */
    static String zipEntry(File zip, String name) {
        try (ZipFile file = new ZipFile(zip)) {
            ZipEntry entry = file.getEntry(name);
            if (entry == null) {
                return null;
            }
            try (InputStream in = file.getInputStream(entry)) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return null;
        }
    }
    @Test
    public void extractHereUnpacksBesideTheArchive() throws Exception {
        File dir = storageFolder("ex");
        // Builds the archive in the test, holding one entry "inner.txt" with the six bytes of
        // "inside".
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(new File(dir, "pack.zip")))) {
            out.putNextEntry(new ZipEntry("inner.txt"));
            out.write("inside".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        MainActivity2 activity = viewFolder(dir);
        FilePanelFragment panel = selectAllIn(activity, 1);

        panel.onActionItemClicked(null, new RoboMenuItem(R.id.select_menu_extract_here));

        File inner = new File(dir, "inner.txt");
        // Waits for the full 6 bytes of "inside" before reading, because extraction runs in the
        // background.
        await(() -> inner.length() == 6);
        assertEquals("inside", new String(Files.readAllBytes(inner.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void propertiesShowTheFileDetails() throws Exception {
        File dir = storageFolder("props");
        write(new File(dir, "p.txt"), "12345");
        MainActivity2 activity = viewFolder(dir);
        FilePanelFragment panel = selectAllIn(activity, 1);

        // Properties opens the dialog tagged "FileDetails", whose rows are in the RecyclerView
        // lv_details.
        panel.onActionItemClicked(null, new RoboMenuItem(R.id.select_menu_properties));
        FileDetailsDialog dialog = await(() -> (FileDetailsDialog)
                activity.getSupportFragmentManager().findFragmentByTag("FileDetails"));
        RecyclerView rows = await(() -> dialog.getView() == null ? null : dialog.getView().findViewById(R.id.lv_details));
        // Waits for at least four rows because position 3 is bound next. The row is created with
        // view type 0 and bound by hand, then its text must include the formatted size of 5 bytes,
        // the length of "12345".
        await(() -> rows.getAdapter().getItemCount() >= 4);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rows.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(rows, 0);
        adapter.bindViewHolder(row, 3);
        assertTrue(texts(row.itemView).contains(FileUtils.formatSize(5)));
    }

    @Test
    public void shareHandsAContentUriToTheChosenApp() throws Exception {
        File dir = storageFolder("share");
        File file = write(new File(dir, "s.txt"), "shared");
        // Registers a made-up activity that accepts ACTION_SEND of text/plain, so the package
        // manager has an app to offer for the shared .txt file.
        ComponentName app = new ComponentName("org.example.mail", "Send");
        shadowOf(activityContext().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(activityContext().getPackageManager()).addIntentFilterForActivity(app, filter);
        MainActivity2 activity = viewFolder(dir);
        FilePanelFragment panel = selectAllIn(activity, 1);

        // Share shows the chooser dialog tagged "ActivitiesForIntent", which keeps the send intent
        // in its arguments under "intent". The stream extra must equal the content URI from
        // FileContentProvider for the file's path.
        panel.onActionItemClicked(null, new RoboMenuItem(R.id.select_menu_share));
        ActivityChooser.ChooserDialog chooser = await(() -> (ActivityChooser.ChooserDialog)
                activity.getSupportFragmentManager().findFragmentByTag("ActivitiesForIntent"));
        Intent send = chooser.getArguments().getParcelable("intent");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(FileContentProvider.uriForPath(file.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void bookmarkTogglesTheSavedShortcut() throws Exception {
        File dir = storageFolder("marks");
        File file = write(new File(dir, "b.txt"), "b");
        MainActivity2 activity = viewFolder(dir);
        FilePanelFragment panel = selectAllIn(activity, 1);

        // The first bookmark click stores a favorite for the file's URI. The item is then selected
        // again before the second click removes the favorite, and selectAllIn's assert confirms
        // that exactly one item is selected at that point.
        panel.onActionItemClicked(null, new RoboMenuItem(R.id.menu_bookmark));
        assertNotNull(ShortcutManager.getFavoriteByUri(Uri.fromFile(file)));

        selectAllIn(activity, 1).onActionItemClicked(null, new RoboMenuItem(R.id.menu_bookmark));
        assertNull(ShortcutManager.getFavoriteByUri(Uri.fromFile(file)));
    }

    /**
     * Robolectric's application context; its package manager is where the share test registers the
     * fake app.
     */
    static android.content.Context activityContext() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /**
     * Joins the text of every TextView under the view in depth-first order, each followed by a
     * newline; two rows "a" and "b" give "a\nb\n". It returns an empty string when there are none.
     * Callers match the result with contains or by exact equality.
     */
    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}

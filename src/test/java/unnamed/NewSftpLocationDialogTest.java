/*
 * Exercises SFTP locations end to end under Robolectric. The first test fills the SFTP form
 * reached from the add-location chooser, checks when save enables, and checks the stored shortcut.
 * The second adds a location from the home screen and answers the password prompt. Against a live
 * server it then copies a file each way, checks that a conflicting move leaves both copies,
 * renames a file, creates a folder and deletes both. The view-search helpers walk view trees depth
 * first, and waits use FilePanelTest's await.
 */
package unnamed;

import static com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest.await;
import static com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest.panel;
import static com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest.storageFolder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.Permissions;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;
import com.bramerel.filebrowser.filemanagers.gui.OpenUtils;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelFragment;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest;
import com.google.common.io.ByteStreams;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's "add storage location" dialog adds an SFTP server as a location shortcut; the
 * server that stubs/sftp/start.sh starts is then browsed, copied from and to, and renamed, created and
 * deleted in.
 */
@RunWith(RobolectricTestRunner.class)
public class NewSftpLocationDialogTest {

    /**
     * A fresh folder per test; the first test opens the activity on its root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Depth-first search for a Button whose text equals the given text. Children are visited in
     * order, so the first match wins, and null means none was found. contentEquals compares
     * against any CharSequence, including styled text.
     */
    static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = button(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void savesSftpUriWithUserHostAndPort() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.STORAGE_PERMISSIONS);
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(tmp.getRoot()))).setup().get();
        // The chooser is shown with the same tag that the lookup below uses.
        AddLocalStorageDialog.builder().build().show(activity.getSupportFragmentManager(), "dlg.add.local.storage.location");
        // Lets the fragment transaction run so the dialog exists before it is looked up.
        ShadowLooper.idleMainLooper();
        AlertDialog chooser = (AlertDialog) ((AddLocalStorageDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("dlg.add.local.storage.location")).getDialog();
        // Item 0 of the chooser opens the SFTP form, which the test then finds under dlg.new.sftp.
        shadowOf(chooser).clickOnItem(0);
        ShadowLooper.idleMainLooper();

        NewSftpLocationDialog dialog = (NewSftpLocationDialog) activity.getSupportFragmentManager().findFragmentByTag("dlg.new.sftp");
        assertNotNull(dialog);
        View root = dialog.getView();
        Button save = button(root, activity.getString(R.string.save));
        assertFalse(save.isEnabled());
        ((EditText) root.findViewById(R.id.et_port)).setText("");
        ((EditText) root.findViewById(R.id.et_user)).setText("bob");
        ((EditText) root.findViewById(R.id.et_server)).setText("127.0.0.1");
        // User and server alone are not enough while the port is empty.
        assertFalse(save.isEnabled());
        ((EditText) root.findViewById(R.id.et_port)).setText("2222");
        // Setting the port is the change that enables saving.
        assertTrue(save.isEnabled());
        save.performClick();
        ShadowLooper.idleMainLooper();

        // The stored URI carries user, host and port, with the root path.
        Uri uri = Uri.parse("sftp://bob@127.0.0.1:2222/");
        CloudAccount shortcut = ShortcutManager.findShortcutByUri(activity, uri);
        assertNotNull(shortcut);
        assertEquals("bob@127.0.0.1:2222", shortcut.getLabelName());
        // Saving also removes the form from the fragment manager.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dlg.new.sftp") == null);
    }

    /** A view below the given one whose text is the given text, or null. */
    static View withText(View view, String text) {
        // Works like button but matches any TextView, including buttons, since Button extends
        // TextView.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the view itself or its first descendant of the type, depth first. The loop's
     * instanceof check makes a leaf that is not a group return null.
     */
    static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the home screen's storage tile that shows the text. */
    static void tapStorageTile(MainActivity2 activity, String text) throws Exception {
        RecyclerView tiles = activity.findViewById(R.id.storage_locations).findViewById(R.id.list_shortcuts);
        // The tiles may not be laid out yet, so this waits. Only child views currently attached to
        // the RecyclerView are searched.
        View tile = await(() -> {
            for (int i = 0; i < tiles.getChildCount(); i++) {
                if (withText(tiles.getChildAt(i), text) != null) {
                    return tiles.getChildAt(i);
                }
            }
            return null;
        });
        // Idling after the click runs whatever the tile posted, such as a dialog or an activity
        // start.
        tile.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Keeps the panel's order and duplicates, so indexOf gives the position passed to the click
     * calls.
     */
    static List<String> names(FilePanelFragment panel) {
        List<String> names = new ArrayList<>();
        for (FileInfo info : panel.getCurrentDisplayingResults()) {
            names.add(info.name);
        }
        return names;
    }

    /** Waits for the panel to list the name, then long-presses it (selecting it). */
    static FilePanelFragment select(MainActivity2 activity, String name) throws Exception {
        // panel(activity) is read again on each poll because navigation can put a different panel
        // fragment in place.
        FilePanelFragment panel = await(() -> panel(activity) != null && names(panel(activity)).contains(name) ? panel(activity) : null);
        int position = names(panel).indexOf(name);
        // Waits until the row at that position has a view, then passes both the view and the
        // position to the long-click handler.
        panel.onItemLongClick(await(() -> first(panel.getView(), RecyclerView.class).getLayoutManager().findViewByPosition(position)), position);
        // Returns only once action mode is active, since await treats FALSE as not yet.
        await(panel::isActionModeActive);
        return panel;
    }

    @Test
    public void addedServerIsBrowsedCopiedRenamedAndDeleted() throws Exception {
        // Reuses FilePanelTest's permission grant before any activity starts.
        new FilePanelTest().grant();
        // The server's port comes from the sftp.test.port system property and falls back to 2022.
        String port = System.getProperty("sftp.test.port", "2022");
        File local = storageFolder("fromsftp");
        Files.write(new File(local, "up.txt").toPath(), "from local".getBytes(StandardCharsets.UTF_8));
        // An explicit ACTION_MAIN intent starts the home screen rather than a folder.
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class, new Intent(Intent.ACTION_MAIN)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity2.class.getName())).setup().get();

        tapStorageTile(home, home.getString(R.string.add_location));
        AlertDialog chooser = await(() -> (AlertDialog) ((AddLocalStorageDialog) home.getSupportFragmentManager()
                .findFragmentByTag("dlg.add.local.storage.location")).getDialog());
        shadowOf(chooser).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        View form = home.getSupportFragmentManager().findFragmentByTag("dlg.new.sftp").getView();
        ((EditText) form.findViewById(R.id.et_user)).setText("sftptest");
        ((EditText) form.findViewById(R.id.et_server)).setText("127.0.0.1");
        ((EditText) form.findViewById(R.id.et_port)).setText(port);
        // Saving adds the location, whose label is the tile text tapped below.
        button(form, home.getString(R.string.save)).performClick();

        // The location has no password, so opening it asks for one.
        tapStorageTile(home, "sftptest@127.0.0.1:" + port);
        // Tapping the tile started another activity; the test builds it from the intent that the
        // home activity recorded.
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        PasswordDialog password = await(() -> (PasswordDialog) activity.getSupportFragmentManager().findFragmentByTag("Password"));
        // The password goes into the first EditText of the dialog's view.
        first(password.getView(), EditText.class).setText("sftptest");
        password.onButtonClicked(DialogCallback.ButtonType.Positive);
        // The server's root listing must contain files before that folder is opened.
        FilePanelFragment root = await(() -> panel(activity) != null && names(panel(activity)).contains("files") ? panel(activity) : null);
        // Opens the files folder by its position in the listing, passing no row view.
        root.onItemClick(null, names(root).indexOf("files"));

        // Copy from the server to local storage.
        select(activity, "hello.txt").onActionItemClicked(null, new RoboMenuItem(R.id.select_menu_copy));
        // Navigates the same activity to the local folder, where the selection is pasted with the
        // paste button.
        OpenUtils.openTargetDirectly(activity, new LocationShortcut(Uri.fromFile(local)));
        // up.txt appearing shows that the local listing has loaded.
        await(() -> names(panel(activity)).contains("up.txt"));
        activity.findViewById(R.id.btn_paste).performClick();
        File copied = new File(local, "hello.txt");
        // Ten bytes, the length of hello sftp, marks the copy as complete.
        await(() -> copied.length() == 10);
        assertEquals("hello sftp", new String(Files.readAllBytes(copied.toPath()), StandardCharsets.UTF_8));

        // And from local storage to the server, where it is renamed, a new folder is made, and both are deleted.
        select(activity, "up.txt").onActionItemClicked(null, new RoboMenuItem(R.id.select_menu_copy));
        // The server folder that the copy goes to, opened directly by its URI.
        Uri files = Uri.parse("sftp://sftptest@127.0.0.1:" + port + "/files");
        OpenUtils.openTargetDirectly(activity, new LocationShortcut(files));
        await(() -> names(panel(activity)).contains("hello.txt"));
        activity.findViewById(R.id.btn_paste).performClick();
        // The size check waits for the full ten bytes of from local, not just the name.
        await(() -> panel(activity).getCurrentDisplayingResults().stream().anyMatch(f -> f.name.equals("up.txt") && f.size == 10));

        // A different local up.txt cut and pasted there (no cheap move across file systems) meets the server's
        // up.txt: the conflict stops the move, the server's file keeps its bytes and the local one stays.
        File changed = new File(local, "up.txt");
        // Seven bytes that differ from the server's copy, so the two files can be told apart
        // afterwards.
        Files.write(changed.toPath(), "changed".getBytes(StandardCharsets.UTF_8));
        // The current panel is kept so the wait below can tell when navigation has replaced it.
        FilePanelFragment server = panel(activity);
        OpenUtils.openTargetDirectly(activity, new LocationShortcut(Uri.fromFile(local)));
        await(() -> panel(activity) != server);
        // Move rather than copy, so a completed paste would remove the local file.
        select(activity, "up.txt").onActionItemClicked(null, new RoboMenuItem(R.id.select_menu_move));
        FilePanelFragment localPanel = panel(activity);
        OpenUtils.openTargetDirectly(activity, new LocationShortcut(files));
        // The new panel must also list up.txt, the conflicting name.
        await(() -> panel(activity) != localPanel && names(panel(activity)).contains("up.txt"));
        activity.findViewById(R.id.btn_paste).performClick();
        // Gives the move up to 60 polls of 50 ms to delete the local file. The loop ends without
        // failing; the asserts below then expect the file still to exist and the server's bytes to
        // be unchanged.
        for (int i = 0; i < 60 && changed.exists(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Reads the server file straight through FileSystemManager, not through the panel.
        try (InputStream in = FileSystemManager.getInstance().getNode(Uri.parse(files + "/up.txt")).openInputStream()) {
            assertEquals("from local", new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8));
        }
        assertTrue(changed.exists());
        select(activity, "up.txt").onActionItemClicked(null, new RoboMenuItem(R.id.select_menu_rename));
        // The rename dialog registers under the tag dialog, the same tag the new-folder dialog
        // uses below.
        FileInfoDialog rename = await(() -> (FileInfoDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        first(rename.getView(), EditText.class).setText("up2.txt");
        rename.onButtonClicked(DialogCallback.ButtonType.Positive);
        await(() -> names(panel(activity)).contains("up2.txt"));
        panel(activity).onOptionsItemSelected(new RoboMenuItem(R.id.menu_new_folder));
        NewFolderDialog folder = await(() -> (NewFolderDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        first(folder.getView(), EditText.class).setText("made");
        folder.onButtonClicked(DialogCallback.ButtonType.Positive);
        // Selecting the new folder starts action mode; the item click that follows adds up2.txt to
        // the selection.
        FilePanelFragment listing = select(activity, "made");
        int up2 = names(listing).indexOf("up2.txt");
        listing.onItemClick(first(listing.getView(), RecyclerView.class).getLayoutManager().findViewByPosition(up2), up2);
        // Two selected entries: made and up2.txt.
        await(() -> listing.getSelectedFiles().size() == 2);
        listing.onActionItemClicked(null, new RoboMenuItem(R.id.select_menu_delete));
        ConfirmDeleteDialog delete = await(() -> (ConfirmDeleteDialog) activity.getSupportFragmentManager().findFragmentByTag("ConfirmDelete"));
        delete.onButtonClicked(DialogCallback.ButtonType.Positive);
        // Waits for one entry, then expects hello.txt to be the only one left in the server
        // folder.
        await(() -> names(panel(activity)).size() == 1);
        assertEquals(List.of("hello.txt"), names(panel(activity)));
    }
}

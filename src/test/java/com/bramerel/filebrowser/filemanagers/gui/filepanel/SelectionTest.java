/*
 * Tests of selection in the file panel: a long press starts the action mode, each later click adds
 * an item, and the mode's title counts the selection. Selection is driven once through the
 * fragment's item callbacks and once through real view clicks on the list rows. The second test
 * opens the "more" popup from the selection bar and checks that its Zip entry packs all selected
 * files into one archive. Folders come from FilePanelTest's helpers, and files and archive checks
 * from FileOpsTest's write, texts and zipEntry.
 */
package com.bramerel.filebrowser.filemanagers.gui.filepanel;

import static com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest.await;
import static com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest.openFromHome;
import static com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest.panel;
import static com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest.startMain;
import static com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest.storageFolder;
import static com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest.viewFolder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.view.ActionMode;

import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;

import unnamed.BaseSelectionFragment;

/** A long press in the panel selects the item and the action mode counts the selection. */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

    /**
     * Same setup as FilePanelTest: the storage cache is cleared, permissions are granted and
     * storage is mounted.
     */
    @Before
    public void grant() throws Exception {
        new FilePanelTest().grant();
    }

    @Test
    public void longPressSelectsAndTitleCounts() throws Exception {
        File dir = storageFolder("sel");
        for (String name : new String[] {"a.txt", "b.txt", "c.txt"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        MainActivity2 activity = viewFolder(dir);
        FilePanelFragment panel = await(() -> panel(activity));
        await(() -> panel.getCurrentDisplayingResults().size() == 3);
        // Waits until the layout manager has laid out the row at position 0.
        View item = await(() -> panel.recyclerView.getLayoutManager().findViewByPosition(0));

        // The long-press handler returns true when it takes the event, and it starts the action
        // mode with that item selected.
        assertTrue(panel.onItemLongClick(item, 0));
        await(panel::isActionModeActive);
        assertEquals(1, panel.getSelectedFiles().size());
        // The title is read from BaseSelectionFragment's private action mode.
        assertEquals("1 selected", actionMode(panel).getTitle().toString());

        // While the action mode is active, a plain click adds the item to the selection instead of
        // opening it.
        panel.onItemClick(panel.recyclerView.getLayoutManager().findViewByPosition(1), 1);
        await(() -> panel.getSelectedFiles().size() == 2);
        assertEquals("2 selected", actionMode(panel).getTitle().toString());
    }

    @Test
    public void moreOpensThePopupAndItsZipPacksTheSelection() throws Exception {
        File dir = storageFolder("more");
        FileOpsTest.write(new File(dir, "a.txt"), "alpha");
        FileOpsTest.write(new File(dir, "b.txt"), "beta");
        ActivityController<MainActivity2> main = startMain();
        MainActivity2 activity = main.get();
        FilePanelFragment panel = openFromHome(main, "more");
        await(() -> panel.getCurrentDisplayingResults().size() == 2);
        // Here the selection comes from real long-press and click events on the row views.
        await(() -> panel.recyclerView.findViewHolderForAdapterPosition(0)).itemView.performLongClick();
        await(panel::isActionModeActive);
        panel.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        await(() -> panel.getSelectedFiles().size() == 2);

        activity.findViewById(R.id.select_more).performClick();
        PopupWindow popup = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertTrue(popup.isShowing());
        ListView items = (ListView) popup.getContentView();
        // The popup's first row shows the count, followed by four actions, so index 4 is Zip.
        assertEquals("2 selected\nMove\nCopy\nRename\nZip\n", FileOpsTest.texts(items));

        items.performItemClick(items.getChildAt(4), 4, 4); // Zip
        // With two files selected, the archive is expected under the folder's name, "more.zip".
        File zip = new File(dir, "more.zip");
        // Waits for the second entry before reading the first, so the archive holds both files.
        // The popup is expected to close after an item is chosen.
        await(() -> FileOpsTest.zipEntry(zip, "b.txt") != null);
        assertEquals("alpha", FileOpsTest.zipEntry(zip, "a.txt"));
        assertFalse(popup.isShowing());
    }

    /**
     * Reads the private actionMode field through reflection; it is null when no action mode is
     * active.
     */
    private static ActionMode actionMode(BaseSelectionFragment fragment) throws Exception {
        Field field = BaseSelectionFragment.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(fragment);
    }
}

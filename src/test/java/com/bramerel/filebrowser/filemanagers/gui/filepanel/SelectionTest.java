package com.bramerel.filebrowser.filemanagers.gui.filepanel;

import static com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest.await;
import static com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest.panel;
import static com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest.storageFolder;
import static com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest.viewFolder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.view.ActionMode;

import com.bramerel.filebrowser.filemanagers.MainActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

import unnamed.BaseSelectionFragment;

/** A long press in the panel selects the item and the action mode counts the selection. */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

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
        View item = await(() -> panel.recyclerView.getLayoutManager().findViewByPosition(0));

        assertTrue(panel.onItemLongClick(item, 0));
        await(panel::isActionModeActive);
        assertEquals(1, panel.getSelectedFiles().size());
        assertEquals("1 selected", actionMode(panel).getTitle().toString());

        panel.onItemClick(panel.recyclerView.getLayoutManager().findViewByPosition(1), 1);
        await(() -> panel.getSelectedFiles().size() == 2);
        assertEquals("2 selected", actionMode(panel).getTitle().toString());
    }

    private static ActionMode actionMode(BaseSelectionFragment fragment) throws Exception {
        Field field = BaseSelectionFragment.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(fragment);
    }
}

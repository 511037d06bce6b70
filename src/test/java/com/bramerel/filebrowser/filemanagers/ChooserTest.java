package com.bramerel.filebrowser.filemanagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelFragment;
import com.bramerel.filebrowser.filemanagers.provider.FileContentProvider;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest;

/** Another app asks the chooser for a file; the file picked in the panel goes back to it. */
@RunWith(RobolectricTestRunner.class)
public class ChooserTest {

    /** Another app (by its package) asks the chooser for any file, and the named file in home is tapped. */
    static FileChooserActivity pick(String caller, String name, String content) throws Exception {
        new FilePanelTest().grant();
        File home = new File(FileUtils.getHomeUri().getPath());
        home.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(home, name))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        ActivityController<FileChooserActivity> controller =
                Robolectric.buildActivity(FileChooserActivity.class, intent).create();
        shadowOf(controller.get()).setCallingActivity(new ComponentName(caller, caller + ".Main"));
        controller.start().postCreate(null).resume().visible();
        FileChooserActivity activity = controller.get();

        FilePanelFragment panel = FilePanelTest.await(() -> FilePanelTest.panel(activity));
        int position = FilePanelTest.await(() -> {
            List<FileInfo> items = panel.getCurrentDisplayingResults();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).name.equals(name)) {
                    return i;
                }
            }
            return null;
        });
        panel.onItemClick(null, position);
        FilePanelTest.await(activity::isFinishing);
        return activity;
    }

    @Test
    public void getContentReturnsPickedFile() throws Exception {
        FileChooserActivity activity = pick("org.example.caller", "pick.txt", "picked");
        ShadowActivity shadow = shadowOf(activity);

        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Uri picked = shadow.getResultIntent().getData();
        assertEquals("content", picked.getScheme());
        // Robolectric starts no providers; start the manifest's one under the authority the manifest gives it.
        String authority = activity.getPackageManager().getProviderInfo(
                new ComponentName(activity, FileContentProvider.class), 0).authority;
        Robolectric.setupContentProvider(FileContentProvider.class, authority);
        assertTrue((shadow.getResultIntent().getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading goes through ParcelFileDescriptor, which Robolectric cannot open on this JVM without
        // --add-opens; the provider's query answers for the same file.
        try (Cursor c = activity.getContentResolver().query(picked, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("pick.txt", c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(6, c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }

        // A .zip is chosen like any other file, not opened as a folder.
        ShadowActivity zip = shadowOf(pick("org.example.caller", "pick.zip", "PK"));
        assertEquals(Activity.RESULT_OK, zip.getResultCode());
        assertEquals("pick.zip", zip.getResultIntent().getData().getLastPathSegment());
    }
}

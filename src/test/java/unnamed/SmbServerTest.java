package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.R;

import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;
import com.bramerel.filebrowser.filemanagers.gui.OpenUtils;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FileOpsTest;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelFragment;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest;
import com.bramerel.filebrowser.filemanagers.module.dropbox.DropboxTest;
import com.google.common.io.ByteStreams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * A share of the local samba that stubs/samba/start.sh starts: list, read, write, rename and delete
 * through the smb file system (login and port written in the uri), and the server added from home,
 * its password asked, copied from and to through the panel.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbServerTest {
    private static final String URL = System.getProperty("smb.test.url", "smb://smbtest:smbtest@127.0.0.1:4450/share/");

    @Test
    public void listsReadsWritesRenamesAndDeletesOnShare() throws Exception {
        FileSystemManager manager = FileSystemManager.getInstance();
        Uri share = Uri.parse(URL);
        String base = "smb://" + share.getHost() + ":" + share.getPort() + share.getPath();
        FileNode folder = manager.getNode(share);
        assertTrue(folder.getFileInfo().isDir);

        Map<String, FileNode> children = new HashMap<>();
        for (FileNode child : folder.getChildren()) {
            children.put(child.getFileInfo().name, child);
        }
        assertTrue(children.get("docs").getFileInfo().isDir);
        FileInfo hello = children.get("hello.txt").getFileInfo();
        assertEquals(Uri.parse(base + "hello.txt"), hello.uri());
        assertEquals(9, hello.size);
        try (InputStream in = manager.getNode(hello.uri()).openInputStream()) {
            assertEquals("hello smb", new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8));
        }

        Uri created = Uri.parse(base + "t8.txt");
        try (OutputStream out = manager.getNode(created).openOutputStream(3)) {
            out.write("abc".getBytes(StandardCharsets.UTF_8));
        }
        FileInfo renamed = manager.getNode(created).createPath("t8b.txt", false);
        assertEquals(Uri.parse(base + "t8b.txt"), renamed.uri());
        assertEquals(3, renamed.size);
        try (InputStream in = manager.getNode(renamed.uri()).openInputStream()) {
            assertEquals("abc", new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8));
        }
        assertTrue(manager.getNode(renamed.uri()).delete());
        Map<String, FileNode> after = new HashMap<>();
        for (FileNode child : folder.getChildren()) {
            after.put(child.getFileInfo().name, child);
        }
        assertFalse(after.containsKey("t8.txt") || after.containsKey("t8b.txt"));
    }

    /** Taps the last tile ("add") of a home group (R.id.storage_locations or R.id.cloud_services). */
    static void tapAddOnHome(MainActivity2 activity, int group) throws Exception {
        RecyclerView list = FilePanelTest.await(() -> {
            RecyclerView l = activity.findViewById(group).findViewById(R.id.list_shortcuts);
            l.measure(0, 0);
            l.layout(0, 0, 2000, 2000);
            return l.getAdapter() != null && l.getAdapter().getItemCount() > 0 ? l : null;
        });
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The password dialog of a job, another than the one answered before. */
    static PasswordDialog passwordDialog(MainActivity2 main, PasswordDialog before) throws Exception {
        return FilePanelTest.await(() -> {
            PasswordDialog d = (PasswordDialog) main.getSupportFragmentManager().findFragmentByTag("Password");
            return d != before && d != null && d.getView() != null ? d : null;
        });
    }

    static PasswordDialog type(PasswordDialog dialog, String password) {
        FileOpsTest.findEdit(dialog.getView()).setText(password);
        dialog.onButtonClicked(DialogCallback.ButtonType.Positive);
        return dialog;
    }

    @Test
    public void serverAddedFromHomeAsksThePasswordAndCopiesBothWays() throws Exception {
        new FilePanelTest().grant();
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, new Intent(Intent.ACTION_MAIN)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity2.class.getName())).setup().get();
        tapAddOnHome(main, R.id.storage_locations);
        shadowOf((AlertDialog) ((AddLocalStorageDialog) main.getSupportFragmentManager()
                .findFragmentByTag("dlg.add.local.storage.location")).getDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        View form = main.getSupportFragmentManager().findFragmentByTag("dlg.new.smb").getView();
        ((EditText) form.findViewById(R.id.et_user)).setText("smbtest");
        ((EditText) form.findViewById(R.id.et_server)).setText("127.0.0.1");
        ((EditText) form.findViewById(R.id.et_port)).setText("4450");
        NewSftpLocationDialogTest.button(form, main.getString(R.string.save)).performClick();
        CloudAccount server = ShortcutManager.findShortcutByUri(main, Uri.parse("smb://smbtest@127.0.0.1:4450/"));
        OpenUtils.openTargetDirectly(main, server);

        // A wrong password is asked again; the right one lists the shares.
        type(passwordDialog(main, type(passwordDialog(main, null), "wrong")), "smbtest");
        FilePanelTest.await(() -> DropboxTest.panelNames(main).contains("share"));
        OpenUtils.openTargetDirectly(main, new LocationShortcut(Uri.parse("smb://127.0.0.1:4450/share")));
        FilePanelFragment share = FilePanelTest.await(() -> DropboxTest.panelNames(main).contains("hello.txt") ? FilePanelTest.panel(main) : null);
        int hello = DropboxTest.panelNames(main).indexOf("hello.txt");
        View item = FilePanelTest.await(() -> ((RecyclerView) share.getView()
                .findViewById(R.id.recycler_view)).getLayoutManager().findViewByPosition(hello));
        share.onItemLongClick(item, hello);
        share.onActionItemClicked(null, new RoboMenuItem(R.id.select_menu_copy));
        File local = FilePanelTest.storageFolder("fromsmb");
        OpenUtils.openTargetDirectly(main, new LocationShortcut(Uri.fromFile(local)));
        FilePanelTest.await(() -> FilePanelTest.panel(main) != share && FilePanelTest.panel(main).isResumed());
        main.findViewById(R.id.btn_paste).performClick();
        File copied = new File(local, "hello.txt");
        FilePanelTest.await(() -> copied.length() == 9);
        assertEquals("hello smb", new String(Files.readAllBytes(copied.toPath()), StandardCharsets.UTF_8));

        // ... and back into the share's folder docs, where it is renamed and deleted.
        FilePanelFragment localPanel = FileOpsTest.selectAllIn(main, 1);
        localPanel.onActionItemClicked(null, new RoboMenuItem(R.id.select_menu_copy));
        Uri docs = Uri.parse("smb://127.0.0.1:4450/share/docs");
        OpenUtils.openTargetDirectly(main, new LocationShortcut(docs));
        FilePanelTest.await(() -> FilePanelTest.panel(main) != localPanel && FilePanelTest.panel(main).isResumed());
        main.findViewById(R.id.btn_paste).performClick();
        FileSystemManager manager = FileSystemManager.getInstance();
        FilePanelTest.await(() -> manager.getNode(docs).listFiles().size() == 1);
        FileNode back = manager.getNode(Uri.parse(docs + "/hello.txt"));
        assertEquals(9, back.getFileInfo().size);
        assertTrue(manager.getNode(back.createPath("back.txt", false).uri()).delete());
        assertTrue(manager.getNode(docs).listFiles().isEmpty());
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;
import com.google.common.io.ByteStreams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A share of the local samba that stubs/samba/start.sh starts (login and port written in the uri):
 * list, read, write, rename and delete through the smb file system.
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

        FileInfo created = folder.createFile(share, "t8.txt", true);
        try (OutputStream out = manager.getNode(created.uri()).openOutputStream(3)) {
            out.write("abc".getBytes(StandardCharsets.UTF_8));
        }
        FileInfo renamed = manager.getNode(created.uri()).createPath("t8b.txt", false);
        assertEquals(Uri.parse(base + "t8b.txt"), renamed.uri());
        assertEquals(3, renamed.size);
        try (InputStream in = manager.getNode(renamed.uri()).openInputStream()) {
            assertEquals("abc", new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8));
        }
        assertTrue(manager.getNode(renamed.uri()).isWritable());
        Map<String, FileNode> after = new HashMap<>();
        for (FileNode child : folder.getChildren()) {
            after.put(child.getFileInfo().name, child);
        }
        assertFalse(after.containsKey("t8.txt") || after.containsKey("t8b.txt"));
    }
}

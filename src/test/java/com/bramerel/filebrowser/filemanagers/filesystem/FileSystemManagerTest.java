/*
 * Exercises the file system layer through four tests. FileSystemManager must turn a file uri into
 * a LocalFile whose listing reports names, sizes and folder flags, and must raise
 * NotSupportedException for an unregistered scheme. FileInfo builders are checked for reuse and
 * for surviving a Parcel round trip inside ConfirmDeleteDialog's arguments. Each test builds its
 * own data, either in a temporary folder or in memory.
 */
package com.bramerel.filebrowser.filemanagers.filesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import com.bramerel.filebrowser.filemanagers.ASTRO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import unnamed.ConfirmDeleteDialog;
import unnamed.LocalFile;
import unnamed.MimeType;
import unnamed.NotSupportedException;

/** The manager loads its registered file systems and resolves uris to nodes; FileInfo builders may be reused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ASTRO.class)
public class FileSystemManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileUriResolvesToLocalFileListingTheFolder() throws Exception {
        File dir = tmp.newFolder("docs");
        new File(dir, "sub").mkdir();
        // Three files of five bytes each plus one subfolder, so the listing mixes files and a
        // folder.
        for (String name : new String[] {"a.txt", "m.txt", "z.txt"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write("hello".getBytes("UTF-8"));
            }
        }

        FileNode node = FileSystemManager.getInstance().getNode(Uri.fromFile(dir));
        assertTrue(node instanceof LocalFile);
        // The TreeMap sorts by name, so the check below does not depend on the order listFiles
        // returns.
        Map<String, FileInfo> byName = new TreeMap<>();
        for (FileInfo info : node.listFiles()) {
            byName.put(info.name, info);
        }
        // One builder serves all children: a file listed after the folder must not keep its state.
        assertEquals("[a.txt, m.txt, sub, z.txt]", byName.keySet().toString());
        for (String name : new String[] {"a.txt", "m.txt", "z.txt"}) {
            // "hello" is 5 bytes in UTF-8, so each file must report size 5 and must not carry the
            // folder flag of "sub".
            assertEquals(5, byName.get(name).size);
            assertFalse(byName.get(name).isDir);
        }
        assertTrue(byName.get("sub").isDir);
    }

    @Test
    public void unknownSchemeThrowsNotSupported() {
        try {
            // The fail() after this call is reached only if getNode returns instead of throwing.
            FileSystemManager.getInstance().getNode(Uri.parse("nosuch://host/x"));
            fail();
        } catch (NotSupportedException expected) {
        }
    }

    @Test
    public void buildCopiesTheBuilderState() {
        FileInfo.FileInfoBuilder builder = FileInfo.builder(Uri.parse("file:///a"));
        builder.name = "a";
        builder.putExtra("k", "1");
        // Built before the builder changes; it must keep name "a", extra "1" and no permissions
        // afterwards.
        FileInfo first = builder.build();

        builder.name = "b";
        builder.putExtra("k", "2");
        builder.addPermission(Permission.READ);
        FileInfo second = builder.build();

        // The first FileInfo is unaffected by the later edits, so build takes its own copy of the
        // name, extras and permissions.
        assertEquals("a", first.name);
        assertEquals("1", first.getStringExtra("k").get());
        assertTrue(first.permissions.isEmpty());
        assertEquals("2", second.getStringExtra("k").get());
        assertEquals(1, second.permissions.size());
    }

    @Test
    public void fileInfoInDialogArgumentsSurvivesParcel() {
        FileInfo.FileInfoBuilder builder = FileInfo.builder(Uri.parse("file:///sdcard/a.txt"));
        builder.name = "a.txt";
        builder.mimetype = MimeType.parse("text/plain");
        builder.size = 5;
        builder.isFile = true;
        builder.canDelete = false;
        builder.addPermission(Permission.WRITE).addChecksum("md5sum", "abc");
        ArrayList<FileInfo> files = new ArrayList<>();
        files.add(builder.build());
        // newInstance stores the list in the fragment's arguments Bundle.
        Bundle args = ConfirmDeleteDialog.newInstance(files).getArguments();

        // The framework parcels fragment arguments when it saves the screen's state.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(args);
        // Rewinds to the start so that readBundle reads what writeBundle wrote.
        parcel.setDataPosition(0);
        // FileInfo's class loader lets the Bundle recreate FileInfo objects from the parcel.
        Bundle back = parcel.readBundle(FileInfo.class.getClassLoader());
        parcel.recycle();

        // The list is read back under the key the dialog uses for the files to delete.
        FileInfo info = back.<FileInfo>getParcelableArrayList("com.filemanager.explorer.TODELETE").get(0);
        assertEquals(Uri.parse("file:///sdcard/a.txt"), info.uri());
        assertEquals("a.txt", info.name);
        assertEquals("text/plain", info.mimetype.toString());
        assertEquals(5, info.size);
        assertTrue(info.isFile);
        assertFalse(info.canDelete);
        assertEquals("[WRITE]", info.permissions.toString());
        // addChecksum("md5sum", "abc") is readable afterwards as the string extra
        // "checksum.md5sum".
        assertEquals("abc", info.getStringExtra("checksum.md5sum").get());
    }
}

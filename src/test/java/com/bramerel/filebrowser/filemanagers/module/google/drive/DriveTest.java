package com.bramerel.filebrowser.filemanagers.module.google.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;
import com.bramerel.filebrowser.filemanagers.module.dropbox.DropboxTest;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.common.io.ByteStreams;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.DriveStubServer;
import unnamed.CloudAccount;
import unnamed.MimeType;
import unnamed.SearchConfig;
import unnamed.ShortcutManager;

/** A Drive account picked from the device's Google accounts, browsed, read, written and logged out. */
@RunWith(RobolectricTestRunner.class)
public class DriveTest {
    /**
     * The account name, expected both as the shortcut's label and as the account query parameter
     * of its URI.
     */
    static final String NAME = "ada@example.com";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        System.clearProperty("drive.base.url");
    }

    @Test
    public void addBrowseReadWriteAndLogout() throws Exception {
        File root = tmp.newFolder("drive");
        Files.write(new File(root, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        try (DriveStubServer server = new DriveStubServer(root, "gtok")) {
            System.setProperty("drive.base.url", server.baseUrl());
            shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                    .addAccount(new Account(NAME, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE));
            // The token set for the account is the one the server was built with.
            GoogleAuthUtil.setToken(NAME, "gtok");

            Activity activity = Robolectric.buildActivity(NewDriveLocationActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), NewDriveLocationActivity.class)).setup().get();
            // The activity starts an account chooser for a result; the reply gives the picked name
            // under AccountManager.KEY_ACCOUNT_NAME.
            ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                    new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, NAME));
            // Handling the result finishes the activity at once, with no looper idling in between.
            assertTrue(activity.isFinishing());

            CloudAccount shortcut = cloudShortcut();
            Uri account = shortcut.getSingleTarget();
            assertEquals(NAME, account.getQueryParameter("account"));
            assertEquals(NAME, shortcut.getLabelName());

            FileSystemManager manager = FileSystemManager.getInstance();
            FileNode rootNode = manager.getNode(account);
            List<FileInfo> files = rootNode.listFiles();
            assertEquals(List.of("a.txt"), names(files));
            try (InputStream in = manager.getNode(files.get(0).uri()).openInputStream()) {
                assertEquals("hello", new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8));
            }

            // The new child is described only by name, file flag and MIME type; createChild
            // returns its info, whose URI the write below uses.
            FileInfo.FileInfoBuilder b = FileInfo.builder();
            b.name = "b.txt";
            b.isFile = true;
            b.mimetype = MimeType.parse("text/plain");
            FileInfo created = rootNode.createChild(b.build(), false);
            // 3 is the byte length of "new"; the close at the end of the try block completes the
            // write, which is then checked on disk.
            try (OutputStream out = manager.getNode(created.uri()).openOutputStream(3)) {
                out.write("new".getBytes(StandardCharsets.UTF_8));
            }
            assertEquals("new", new String(Files.readAllBytes(new File(root, "b.txt").toPath()), StandardCharsets.UTF_8));
            // Renames the created file to c.txt, leaving a.txt and c.txt in the folder.
            assertEquals("c.txt", manager.getNode(created.uri()).createPath("c.txt", false).name);
            files = rootNode.listFiles();
            assertEquals(List.of("a.txt", "c.txt"), names(files));
            assertTrue(manager.getNode(files.get(1).uri()).delete());
            assertEquals(List.of("a.txt"), names(rootNode.listFiles()));

            // A folder that Drive no longer has (404) is not found, not listed as empty.
            assertTrue(new File(root, "gone").mkdir());
            // The folder is listed once so its FileInfo and URI exist before it is removed from
            // disk.
            FileInfo gone = rootNode.listFiles().stream().filter(f -> f.name.equals("gone")).findFirst().get();
            assertTrue(new File(root, "gone").delete());
            // Listing the removed folder must throw rather than return an empty list.
            assertThrows(DriveNotFoundException.class, () -> manager.getNode(gone.uri()).listFiles());

            // Logs out through the same helper the Dropbox test uses.
            assertTrue(DropboxTest.logout(shortcut));
            assertEquals(Uri.parse("googledrive:///"), cloudShortcut().getSingleTarget());
            // After logout the saved account URI is no longer the shortcut's target.
            assertFalse(shortcut.getSingleTarget().equals(cloudShortcut().getSingleTarget()));
        }
    }

    static List<String> names(List<FileInfo> files) {
        List<String> names = new ArrayList<>();
        for (FileInfo f : files) {
            names.add(f.name);
        }
        // A null comparator sorts by natural String order.
        names.sort(null);
        return names;
    }

    /** The one Drive shortcut of the cloud section */
    static CloudAccount cloudShortcut() {
        // Fails if more than one Drive shortcut exists, and returns null if there is none.
        CloudAccount found = null;
        for (CloudAccount a : ShortcutManager.getShortcutsByCategory(SearchConfig.SearchType.CLOUD)) {
            if ("googledrive".equals(a.getSingleTarget().getScheme())) {
                assertEquals(null, found);
                found = a;
            }
        }
        return found;
    }
}

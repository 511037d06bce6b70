/*
 * Drives the OneDrive sign-in activity against a local OneDriveStubServer whose root is a
 * temporary folder. It then uses the account that sign-in adds to list, read, upload, rename and
 * delete files, and checks each change on the folder itself. System properties send the module's
 * API, login and live URLs to the server before the activity is built. The sign-in result comes
 * from finishing the WebView page on a redirect that carries a code. The await helper idles the
 * main looper and polls until the shortcut and the manager's cache entry appear, and the test ends
 * by logging out.
 */
package com.bramerel.filebrowser.filemanagers.module.one_drive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;
import com.bramerel.filebrowser.filemanagers.module.dropbox.DropboxTest;
import com.google.common.io.ByteStreams;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeSet;
import java.util.function.Supplier;

import stubserver.OneDriveStubServer;
import unnamed.CloudAccount;
import unnamed.ShortcutManager;

/** A OneDrive account added through the sign-in activity, then browsed and changed on the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class OneDriveTest {

    /**
     * Each test gets a fresh folder that serves as the drive's root, and the folder is removed
     * after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private OneDriveStubServer server;

    @After
    public void stop() {
        // The server is null when the test failed before creating it, so only a started server is
        // closed.
        if (server != null) {
            server.close();
        }
    }

    /**
     * Polls up to 400 times, 25 ms apart (about ten seconds of sleeps), and idles the main looper
     * before each check so posted work runs. Any non-null value other than Boolean.FALSE ends the
     * wait, so a Supplier of Boolean works as a condition; a timeout fails the test.
     */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Collects the names from a node's listing into a sorted set, so comparisons ignore listing
     * order.
     */
    static TreeSet<String> names(FileNode node) {
        TreeSet<String> names = new TreeSet<>();
        for (FileInfo info : node.listFiles()) {
            names.add(info.name);
        }
        return names;
    }

    @Test
    public void addAccountThenBrowseReadUploadRenameDelete() throws Exception {
        File root = tmp.newFolder("drive");
        Files.write(new File(root, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        server = new OneDriveStubServer(root, "tok-1", "Ann Example");
        // These must be set before the activity is built, because its first WebView load is
        // already checked against the login URL.
        System.setProperty("onedrive.api.url", server.apiUrl());
        System.setProperty("onedrive.login.url", server.loginUrl());
        System.setProperty("onedrive.live.url", server.baseUrl());

        NewOnedriveLocationActivity activity = Robolectric.buildActivity(NewOnedriveLocationActivity.class,
                NewOnedriveLocationActivity.createIntent(false)).setup().get();
        WebView web = activity.findViewById(R.id.wv_main);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.loginUrl() + "/authorize"));
        // The sign-in page redirects back with a code (what the stub's /oauth/authorize answers).
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://login.live.com/oauth20_desktop.srf?code=stub-code");

        Uri account = Uri.parse("onedrive://" + RuntimeEnvironment.getApplication().getPackageName() + "/stub-user");
        // The account is added after the redirect without blocking, so the test polls until a
        // shortcut for the account URI exists.
        CloudAccount shortcut = await(() -> ShortcutManager.findShortcutByUri(activity, account));
        assertEquals("Ann Example", shortcut.getLabelName());
        FileSystemManager manager = FileSystemManager.getInstance();
        await(() -> {
            try {
                // A lookup that throws counts as not yet present, so the poll continues instead of
                // ending the test.
                return manager.cache.get("stub-user").isPresent();
            } catch (Exception e) {
                return false;
            }
        });

        FileNode node = manager.getNode(account);
        assertEquals(new TreeSet<>(java.util.Arrays.asList("a.txt")), names(node));
        // A file's URI is the account URI with the server's id for that file appended, not the
        // file's name.
        Uri a = account.buildUpon().appendPath(server.idOf(new File(root, "a.txt"))).build();
        try (InputStream in = manager.getNode(a).openInputStream()) {
            assertEquals("hello", new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8));
        }

        FileInfo.FileInfoBuilder want = FileInfo.builder();
        want.name = "new file.txt";
        FileInfo created = node.createChild(want.build(), false);
        byte[] body = "uploaded".getBytes(StandardCharsets.UTF_8);
        // Writing one byte at a time exercises the single-byte write path of the output stream.
        try (OutputStream out = manager.getNode(created.uri()).openOutputStream(body.length)) {
            for (byte b : body) {
                out.write(b);
            }
        }
        assertEquals("uploaded", new String(Files.readAllBytes(new File(root, "new file.txt").toPath()), StandardCharsets.UTF_8));
        // One write of more than one upload chunk (OneDriveUploadStream sends 3,276,800 bytes a chunk) arrives whole.
        byte[] big = new byte[320 * 1024 * 10 + 1];
        // Byte values cycle through 0 to 250. Because 3,276,800 is not a multiple of 251, a chunk
        // written at the wrong offset would not match.
        for (int i = 0; i < big.length; i++) {
            big[i] = (byte) (i % 251);
        }
        try (OutputStream out = manager.getNode(created.uri()).openOutputStream(big.length)) {
            // The array is 3,276,801 bytes, one more than a chunk, and it goes in through a single
            // write call.
            out.write(big);
        }
        assertArrayEquals(big, Files.readAllBytes(new File(root, "new file.txt").toPath()));

        // The rename goes through createPath on the file's own node, and the check is made on the
        // folder.
        manager.getNode(created.uri()).createPath("renamed.txt", false);
        assertTrue(new File(root, "renamed.txt").exists());
        manager.getNode(a).delete();
        assertFalse(new File(root, "a.txt").exists());
        // The root listing now holds only the renamed upload: a.txt was deleted, and new file.txt
        // no longer exists under that name.
        assertEquals(new TreeSet<>(java.util.Arrays.asList("renamed.txt")), names(node));

        assertTrue(DropboxTest.logout(shortcut));
        assertEquals(Uri.parse("onedrive:///"), DropboxTest.cloudShortcut("onedrive").getSingleTarget());
    }
}

/*
 * Runs the Dropbox module against a DropboxStubServer serving a temporary folder, with sign-in
 * supplied by DropboxSignInStandIn. One test adds an account through NewDropboxLocationActivity
 * and checks the saved shortcut and stored token. After a restart it lists, reads, uploads,
 * renames and deletes through FileSystemManager, then logs out. The other two open an account URI
 * in MainActivity2. Without a token it shows the DropboxLogin fragment, starts AuthActivity and
 * goes on once signed in; with the server unreachable it shows the NoConnection dialog. DriveTest
 * reuses the static logout helper.
 */
package com.bramerel.filebrowser.filemanagers.module.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;
import com.bramerel.filebrowser.filemanagers.gui.FileIcons;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelFragment;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundTask;
import com.dropbox.core.android.AuthActivity;
import com.google.common.io.ByteStreams;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.DropboxSignInStandIn;
import stubserver.DropboxStubServer;
import unnamed.CloudAccount;
import unnamed.CredentialCodec;
import unnamed.CredentialStore;
import unnamed.NoConnectionDialog;
import unnamed.CloudLogoutJob;
import unnamed.SearchConfig;
import unnamed.ShortcutManager;

import static org.robolectric.Shadows.shadowOf;

/** A Dropbox account added through the sign-in stand-in, browsed, read, written and logged out. */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Also called midway through the first test to stand for an app restart; clearing the static
   * client with reflection means later calls cannot reuse the old one.
   */
  @After
  public void tearDown() {
    System.clearProperty(DropboxEndpoints.BASE_URL_PROPERTY);
    DropboxSignInStandIn.signOut();
    // The app keeps one Dropbox client until logout; a test that did not log out leaves it.
    ReflectionHelpers.setStaticField(DropboxFileSystem.class, "apiClient", null);
  }

  /**
   * Idles before sleeping in each round and once more after the loop, so work posted by the last
   * change runs before the caller asserts. Gives up silently after 500 rounds, about five seconds.
   */
  static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void addBrowseReadWriteAndLogout() throws Exception {
    File root = tmp.newFolder("dropbox");
    new File(root, "Docs").mkdir();
    Files.write(new File(root, "Docs/a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
    try (DropboxStubServer server = new DropboxStubServer(root, "tok-1", "Ada")) {
      System.setProperty(DropboxEndpoints.BASE_URL_PROPERTY, server.baseUrl());
      DropboxSignInStandIn.signIn("tok-1", "42");

      Activity activity = Robolectric.buildActivity(NewDropboxLocationActivity.class,
          new Intent(RuntimeEnvironment.getApplication(), NewDropboxLocationActivity.class)).setup().get();
      // With sign-in already done, the activity is expected to finish without any input.
      await(activity::isFinishing);
      assertTrue(activity.isFinishing());

      // The account URI uses the app's package name as its host.
      Uri account = Uri.parse("dropbox://" + RuntimeEnvironment.getApplication().getPackageName() + "/");
      CloudAccount shortcut = cloudShortcut("dropbox");
      assertEquals(account, shortcut.getSingleTarget());
      assertEquals("Ada", shortcut.getLabelName());
      // Exactly one shortcut target carries the Dropbox icon after adding.
      assertEquals(1, ShortcutManager.getTargetsByIconType(FileIcons.IconType.DROPBOX).size());
      // A restart: the sign-in and the client are gone, the stored credentials stay.
      assertEquals("tok-1", new CredentialCodec(new CredentialStore()).get(DropboxFileSystem.baseKey(account)).get());
      tearDown();
      // tearDown cleared the base URL along with everything else, so it is set again before the
      // calls that need the server.
      System.setProperty(DropboxEndpoints.BASE_URL_PROPERTY, server.baseUrl());

      FileSystemManager manager = FileSystemManager.getInstance();
      List<String> names = new ArrayList<>();
      for (FileInfo info : manager.getNode(account).listFiles()) {
        // A trailing slash marks folders, so the expected list also says Docs is a directory.
        names.add(info.name + (info.isDir ? "/" : ""));
      }
      assertEquals(List.of("Docs/"), names);
      Uri docs = account.buildUpon().appendPath("Docs").build();
      List<FileInfo> files = manager.getNode(docs).listFiles();
      assertEquals("a.txt", files.get(0).name);
      assertEquals(5, files.get(0).size);
      try (InputStream in = manager.getNode(files.get(0).uri()).openInputStream()) {
        assertEquals("hello", new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8));
      }

      FileNode upload = manager.getNode(docs.buildUpon().appendPath("b.txt").build());
      // 3 is the byte count of "new" written below; closing the stream completes the upload, which
      // is then checked on disk.
      try (OutputStream out = upload.openOutputStream(3)) {
        out.write("new".getBytes(StandardCharsets.UTF_8));
      }
      assertEquals("new", new String(Files.readAllBytes(new File(root, "Docs/b.txt").toPath()), StandardCharsets.UTF_8));
      // Called on b.txt's node with the new name, it returns info named c.txt, and the server's
      // folder then holds Docs/c.txt.
      assertEquals("c.txt", upload.createPath("c.txt", false).name);
      assertTrue(new File(root, "Docs/c.txt").isFile());
      assertTrue(manager.getNode(docs.buildUpon().appendPath("c.txt").build()).delete());
      assertFalse(new File(root, "Docs/c.txt").exists());

      assertTrue(logout(shortcut));
      // Logout also revoked the token on the server.
      assertTrue(server.revoked);
      assertEquals(Uri.parse("dropbox:///"), cloudShortcut("dropbox").getSingleTarget());
      assertEquals(NewDropboxLocationActivity.class.getName(), cloudShortcut("dropbox").getComponent());
    }
  }

  @Test
  public void jobWithoutTokenAsksForSignInThenGoesOn() throws Exception {
    File root = tmp.newFolder("dropbox");
    Files.write(new File(root, "r.txt").toPath(), "r".getBytes(StandardCharsets.UTF_8));
    new FilePanelTest().grant();
    try (DropboxStubServer server = new DropboxStubServer(root, "tok-2", "Bo")) {
      System.setProperty(DropboxEndpoints.BASE_URL_PROPERTY, server.baseUrl());
      Uri account = Uri.parse("dropbox://" + RuntimeEnvironment.getApplication().getPackageName() + "/");
      // Opening the account URI with no token signed in is what brings up the DropboxLogin
      // fragment.
      ActivityController<MainActivity2> main = Robolectric.buildActivity(MainActivity2.class,
          new Intent(Intent.ACTION_VIEW, account)).setup();

      await(() -> main.get().getSupportFragmentManager().findFragmentByTag("DropboxLogin") != null);
      Intent signIn = shadowOf(main.get()).getNextStartedActivity();
      assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());

      DropboxSignInStandIn.signIn("tok-2", "7");
      // Pausing and resuming after sign-in is the step after which the panel is expected to list
      // r.txt.
      main.pause().resume();
      await(() -> panelNames(main.get()).contains("r.txt"));
      assertEquals(List.of("r.txt"), panelNames(main.get()));
    }
  }

  @Test
  public void unreachableServerOffersRetry() throws Exception {
    new FilePanelTest().grant();
    int port;
    // Binding port 0 picks a free loopback port, and closing the socket at once leaves nothing
    // listening there, so connections to it fail.
    try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = closed.getLocalPort();
    }
    System.setProperty(DropboxEndpoints.BASE_URL_PROPERTY, "http://127.0.0.1:" + port);
    DropboxSignInStandIn.signIn("tok-3", "9");
    // An account of its own, so that the token it keeps serves no other test.
    Uri account = Uri.parse("dropbox://offline/");
    MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, new Intent(Intent.ACTION_VIEW, account)).setup().get();

    await(() -> main.getSupportFragmentManager().findFragmentByTag("NoConnection") != null);
    NoConnectionDialog dialog = (NoConnectionDialog) main.getSupportFragmentManager().findFragmentByTag("NoConnection");
    TextView message = dialog.getDialog().findViewById(R.id.tv_message);
    // The message is the connection text and the Dropbox label joined by one space.
    assertEquals(main.getString(R.string.could_not_establish_connection_to) + " " + main.getString(R.string.dropbox),
        message.getText().toString());
  }

  public static List<String> panelNames(MainActivity2 activity) {
    List<String> names = new ArrayList<>();
    Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content);
    // Returns an empty list while the content fragment is not a panel or has no results yet, so
    // polling through await never meets null.
    if (f instanceof FilePanelFragment && ((FilePanelFragment) f).getCurrentDisplayingResults() != null) {
      for (FileInfo info : ((FilePanelFragment) f).getCurrentDisplayingResults()) {
        names.add(info.name);
      }
    }
    return names;
  }

  /** Runs the panel's logout job for the account and tells whether it logged out. */
  public static boolean logout(CloudAccount shortcut) throws InterruptedException {
    AtomicReference<CloudLogoutJob.LogoutResult> result = new AtomicReference<>();
    // onResult stores the outcome and await polls for it; if none arrives within about five
    // seconds, result.get() stays null and the return line throws NullPointerException.
    new BackgroundTask<CloudLogoutJob.LogoutResult>(RuntimeEnvironment.getApplication(),
        CloudLogoutJob.newLogoutJob(shortcut)) {
      @Override
      protected void onResult(CloudLogoutJob.LogoutResult r) {
        result.set(r);
      }
    }.start();
    await(() -> result.get() != null);
    return result.get().isLoggedOut();
  }

  /** The one cloud shortcut of the scheme */
  public static CloudAccount cloudShortcut(String scheme) {
    CloudAccount found = null;
    // Fails the test if two cloud shortcuts share the scheme, and returns null if none has it.
    for (CloudAccount a : ShortcutManager.getShortcutsByCategory(SearchConfig.SearchType.CLOUD)) {
      if (scheme.equals(a.getSingleTarget().getScheme())) {
        assertEquals(null, found);
        found = a;
      }
    }
    return found;
  }
}

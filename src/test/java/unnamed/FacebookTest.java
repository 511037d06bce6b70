/*
 * Drives the Facebook sign-in from the home screen, then lists and copies from the account. A
 * local FacebookStubServer serves one album built from a temporary folder. The flow picks Facebook
 * from the add-cloud dialog, hands a login redirect to the login screen's WebView client, waits
 * for the account shortcut, lists albums through FileSystemManager and copies the photo via the
 * copy action and paste button. The test ends by logging out and checking that the cloud shortcut
 * points back at the Facebook root.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;
import com.bramerel.filebrowser.filemanagers.gui.OpenUtils;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FileOpsTest;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelFragment;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest;
import com.bramerel.filebrowser.filemanagers.module.dropbox.DropboxTest;
import com.bramerel.filebrowser.filemanagers.module.facebook.v2.authentication.FacebookLoginActivity;

import org.junit.After;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubserver.FacebookStubServer;

/** Signs in to Facebook from home through the login stand-in, lists the albums of the replacement server and copies a photo. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Stays null if the test fails before the server is made, which the teardown checks.
     */
    private FacebookStubServer server;

    @After
    public void stop() {
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void signInFromHomeListsAlbumsAndCopiesAPhoto() throws Exception {
        File root = tmp.newFolder("fb");
        new File(root, "Holiday").mkdir();
        // "jpeg-bytes" is 10 bytes in UTF-8, the length the copy waits for below.
        Files.write(new File(root, "Holiday/beach.jpg").toPath(), "jpeg-bytes".getBytes(StandardCharsets.UTF_8));
        server = new FacebookStubServer(root, "fb-token", "Ann");
        // The REST URL is read from this property, which sends the Facebook module to the local
        // server.
        System.setProperty("facebook.rest.url", server.restUrl());
        new FilePanelTest().grant();
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, new Intent(Intent.ACTION_MAIN)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity2.class.getName())).setup().get();

        SmbServerTest.tapAddOnHome(main, R.id.cloud_services);
        AlertDialog services = (AlertDialog) ((AddCloudDialog) main.getSupportFragmentManager()
                .findFragmentByTag("dlg.add.cloud.location")).getDialog();
        ListView items = services.getListView();
        // Clicks the entry whose text is Facebook.
        for (int i = 0; i < items.getCount(); i++) {
            if ("Facebook".equals(String.valueOf(items.getItemAtPosition(i)))) {
                shadowOf(services).clickOnItem(i);
            }
        }
        // Robolectric records the login intent instead of starting it, so the login screen is
        // built from that intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        FacebookLoginActivity activity = Robolectric.buildActivity(FacebookLoginActivity.class, started).setup().get();
        WebView web = activity.findViewById(R.id.wv_main);
        // The redirect's fragment ends with '&' (an empty parameter), which the sign-in must take.
        shadowOf(web).getWebViewClient().onPageFinished(web,
                "https://www.facebook.com/connect/login_success.html#access_token=fb-token&expires_in=3600&");
        Uri account = Uri.parse("facebook://Ann/");
        // The shortcut is written after the token is taken, so the test polls for it.
        CloudAccount shortcut = FilePanelTest.await(() -> ShortcutManager.findShortcutByUri(activity, account));
        assertEquals("Ann", shortcut.getLabelName());
        assertTrue(activity.isFinishing());

        List<FileInfo> albums = FileSystemManager.getInstance().getNode(Uri.parse("facebook://Ann/albums")).listFiles();
        assertEquals(1, albums.size());
        assertEquals("Holiday", albums.get(0).name);
        // The album's uri uses the id the server gave the folder, not the folder's name.
        assertEquals(Uri.parse("facebook://Ann/albums/" + server.albumId("Holiday")), albums.get(0).uri());

        File dest = FilePanelTest.storageFolder("photos");
        OpenUtils.openTargetDirectly(main, new LocationShortcut(albums.get(0).uri()));
        FilePanelFragment source = FileOpsTest.selectAllIn(main, 1);
        source.onActionItemClicked(null, new RoboMenuItem(R.id.select_menu_copy));
        OpenUtils.openTargetDirectly(main, new LocationShortcut(Uri.fromFile(dest)));
        // The paste button must act on the destination panel, so the test waits until a new panel
        // has replaced the source one and is resumed.
        FilePanelTest.await(() -> FilePanelTest.panel(main) != source && FilePanelTest.panel(main) != null
                && FilePanelTest.panel(main).isResumed());
        main.findViewById(R.id.btn_paste).performClick();
        File copied = new File(dest, "beach.jpg");
        // The copy runs in the background; once the file reaches 10 bytes its content can be
        // compared.
        FilePanelTest.await(() -> copied.length() == 10);
        assertEquals("jpeg-bytes", new String(Files.readAllBytes(copied.toPath()), StandardCharsets.UTF_8));

        assertTrue(DropboxTest.logout(shortcut));
        // After logout, the facebook cloud shortcut must point to the Facebook root uri again.
        assertEquals(FacebookAuthHelper.rootUri, DropboxTest.cloudShortcut("facebook").getSingleTarget());
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;
import com.bramerel.filebrowser.filemanagers.module.dropbox.DropboxTest;
import com.bramerel.filebrowser.filemanagers.module.facebook.v2.authentication.FacebookLoginActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

import stubserver.FacebookStubServer;

/** Signs in to Facebook through the login stand-in and lists the albums that the replacement server serves. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FacebookStubServer server;

    @After
    public void stop() {
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void signInAddsAccountAndAlbumsAreListed() throws Exception {
        File root = tmp.newFolder("fb");
        new File(root, "Holiday").mkdir();
        new File(root, "Holiday/beach.jpg").createNewFile();
        server = new FacebookStubServer(root, "fb-token", "Ann");
        System.setProperty("facebook.rest.url", server.restUrl());

        FacebookLoginActivity activity = Robolectric.buildActivity(FacebookLoginActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.wv_main);
        shadowOf(web).getWebViewClient().onPageFinished(web,
                "https://www.facebook.com/connect/login_success.html#access_token=fb-token&expires_in=3600");
        Uri account = Uri.parse("facebook://Ann/");
        CloudAccount shortcut = null;
        for (int i = 0; i < 400 && shortcut == null; i++) {
            ShadowLooper.idleMainLooper();
            shortcut = ShortcutManager.findShortcutByUri(activity, account);
            Thread.sleep(25);
        }
        assertEquals("Ann", shortcut.getLabelName());
        assertTrue(activity.isFinishing());

        List<FileInfo> albums = FileSystemManager.getInstance().getNode(Uri.parse("facebook://Ann/albums")).listFiles();
        assertEquals(1, albums.size());
        assertEquals("Holiday", albums.get(0).name);
        assertEquals(Uri.parse("facebook://Ann/albums/" + server.albumId("Holiday")), albums.get(0).uri());

        assertTrue(DropboxTest.logout(shortcut));
        assertEquals(FacebookAuthHelper.rootUri, DropboxTest.cloudShortcut("facebook").getSingleTarget());
    }
}

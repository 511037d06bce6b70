package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jcifs.smb.NtlmPasswordAuthentication;

/**
 * The SMB file system's uri and login rules, which need no server (SmbServerTest talks to the
 * local samba).
 */
@RunWith(RobolectricTestRunner.class)
public class SmbFileSystemTest {

    @Test
    public void smbAndCifsUrisMapToServerPathsAndBack() {
        FileSystemManager manager = FileSystemManager.getInstance();
        SmbFileSystem fs = (SmbFileSystem) manager.getFileSystem("smb");
        assertTrue(manager.getFileSystem("cifs") instanceof SmbFileSystem);

        SmbFile file = fs.getFileFromUri(Uri.parse("smb://server/share/my%20docs/a.txt"));
        assertEquals("/server/share/my docs/a.txt", file.getPath());
        assertEquals(Uri.parse("smb://server/share/my%20docs/a.txt"), fs.getUri(file));
        assertEquals(fs.getUri(file), file.getUri());
        // cifs is served as smb
        assertEquals(Uri.parse("smb://server/share"), fs.getUri(fs.getFileFromUri(Uri.parse("cifs://server/share"))));
        assertEquals(Uri.parse("smb://server/"), SmbUris.parse(Uri.parse("smb://server/share/dir")));
    }

    @Test
    public void loginComesFromUriThenStoredCredentialElseGuest() {
        SmbSessionManager sessions = SmbSessionManager.Holder.get();
        SmbSession s = sessions.openSession(Uri.parse("smb://dom;bob:secret@server1/share/dir"));
        assertEquals(Uri.parse("smb://server1/"), s.getRootUri());
        assertEquals("bob", s.getAuth().getUsername());
        assertEquals("dom", s.getAuth().getDomain());

        FileSystemManager.getInstance().cache.put("smb://server2/", "ann:pw", true);
        assertEquals("ann", sessions.openSession(Uri.parse("cifs://server2/share")).getAuth().getUsername());

        FileSystemManager.getInstance().cache.remove("smb://server2/");
        sessions.reset();
        assertNull(sessions.getSession());
        assertEquals(NtlmPasswordAuthentication.ANONYMOUS, sessions.openSession(Uri.parse("smb://server2/share")).getAuth());
    }
}

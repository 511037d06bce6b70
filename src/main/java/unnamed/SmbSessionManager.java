package unnamed;

import android.net.Uri;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;

import jcifs.smb.NtlmPasswordAuthentication;

/**
 * Opens SMB sessions and remembers the last one. The login of a server comes from the user info of
 * its uri ("domain;user:password@host"), else from the credential stored under the server's root
 * uri (also for a user without a password), else the open session's, else the server is used as guest.
 */
public class SmbSessionManager {
    private SmbSession session;

    /** The one instance of the app. */
    public static final class Holder {
        private static final SmbSessionManager INSTANCE = new SmbSessionManager();

        private Holder() {
        }

        public static SmbSessionManager get() {
            return INSTANCE;
        }
    }

    /** The session that was opened last, or null. */
    public synchronized SmbSession getSession() {
        return session;
    }

    /** Opens (or reuses) the session of the uri's server and makes it the current one. */
    public synchronized SmbSession openSession(Uri uri) {
        // The root names the server only: smb://host[:port]/, whatever the scheme and user info.
        String server = uri.getPort() < 0 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
        Uri root = new Uri.Builder().scheme("smb").encodedAuthority(server).path("/").build();
        NtlmPasswordAuthentication auth = findAuth(uri, root);
        // Another login for the server opens a new session; a uri without one keeps the open session.
        if (session == null || !session.getRootUri().equals(root) || (auth != null && !auth.equals(session.getAuth()))) {
            session = new SmbSession(root, auth == null ? NtlmPasswordAuthentication.ANONYMOUS : auth);
        }
        return session;
    }

    /** Drops the current session, so that the next access reads the login again. */
    public synchronized void reset() {
        session = null;
    }

    /** The login of the uri, else the stored one (a user without a password takes it too), else null. */
    private static NtlmPasswordAuthentication findAuth(Uri uri, Uri root) {
        String userInfo = uri.getUserInfo();
        if (Strings.isNullOrEmpty(userInfo) || !userInfo.contains(":")) {
            try {
                Optional<String> stored = FileSystemManager.getInstance().cache.get(root.toString());
                userInfo = Strings.isNullOrEmpty(stored.orNull()) ? userInfo : stored.get();
            } catch (CacheMissException e) {
                // nothing stored: the uri's user, if any
            }
        }
        if (Strings.isNullOrEmpty(userInfo)) {
            return null;
        }
        return new NtlmPasswordAuthentication(userInfo);
    }
}

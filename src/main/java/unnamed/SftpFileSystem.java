package unnamed;

import android.net.Uri;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.bramerel.filebrowser.filemanagers.filesystem.BaseFileSystem;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The SFTP servers of the locations that {@link NewSftpLocationDialog} adds, sftp://user@host:port/path,
 * through jsch. One ssh session per server; the password is the one kept under the server's root uri in
 * the file systems' credential cache. Without one, or when the server refuses it, a {@link PasswordRequest}
 * asks the user for it.
 */
public class SftpFileSystem extends BaseFileSystem {
    public static final ImmutableSet<String> SCHEMES = ImmutableSet.of("sftp");
    private static final int TIMEOUT_MS = 15000;
    private final Map<Uri, Session> sessions = new HashMap<>();

    @Override
    public ImmutableSet<String> getSchemes() {
        return SCHEMES;
    }

    /** Connects to the server first, so that a missing password stops the job before anything else. */
    @Override
    protected FileNode createNode(Uri uri) {
        session(uri);
        return new SftpFileNode(uri, this, null);
    }

    /** The server's root uri: sftp://user@host:port/ */
    static Uri rootUri(Uri uri) {
        return new Uri.Builder().scheme(uri.getScheme()).encodedAuthority(uri.getEncodedAuthority()).path("/").build();
    }

    synchronized Session session(Uri uri) {
        Uri root = rootUri(uri);
        Session session = sessions.get(root);
        if (session != null && session.isConnected()) {
            return session;
        }
        String password;
        try {
            Optional<String> stored = manager.cache.get(root.toString());
            // PasswordDialog keeps "user:password" for a request that names the user.
            password = Strings.nullToEmpty(stored.orNull()).replaceFirst("^" + Pattern.quote(uri.getUserInfo() + ":"), "");
        } catch (CacheMissException e) {
            password = null;
        }
        if (Strings.isNullOrEmpty(password)) {
            throw new PasswordRequest(root, uri.getUserInfo());
        }
        try {
            session = new JSch().getSession(uri.getUserInfo(), uri.getHost(), uri.getPort() < 0 ? 22 : uri.getPort());
            session.setPassword(password);
            session.setConfig("StrictHostKeyChecking", "no");
            session.connect(TIMEOUT_MS);
        } catch (JSchException e) {
            Logs.error(this, e);
            if (String.valueOf(e.getMessage()).startsWith("Auth fail")) {
                // A refused password is forgotten and asked again.
                manager.cache.remove(root.toString());
                throw new PasswordRequest(root, uri.getUserInfo());
            }
            throw new NoConnectionException(uri);
        }
        sessions.put(root, session);
        return session;
    }

    /** A new sftp channel of the uri's server; the caller disconnects it when done. */
    ChannelSftp channel(Uri uri) {
        try {
            ChannelSftp channel = (ChannelSftp) session(uri).openChannel("sftp");
            channel.connect(TIMEOUT_MS);
            return channel;
        } catch (JSchException e) {
            Logs.error(this, e);
            throw new NoConnectionException(uri);
        }
    }
}

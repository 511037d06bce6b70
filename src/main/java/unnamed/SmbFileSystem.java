/*
 * Serves "smb" and "cifs" uris by turning them into SmbFile objects and back again. A static set
 * of visited paths, shared by every instance, is rebuilt by updateVisitedPaths after a listing and
 * read by getFileFromUri. That method sets the SmbFile flag to true for visited paths and for the
 * current session's root. checkAccess requires only a network connection.
 */
package unnamed;

import android.net.Uri;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.util.HttpHolder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SmbFileSystem extends FileProvider2<SmbFile> {
    public static final ImmutableSet<String> SCHEMES = ImmutableSet.of("smb", "cifs");
    public static final MimeType SERVER_MIME = new MimeType("com.metago.network.smb", "server");
    public static final MimeType WORKGROUP_MIME = new MimeType("com.metago.network.smb", "workgroup");
    public static final MimeType SHARE_MIME = new MimeType("com.metago.network.smb", "share");
    public static final MimeType ROOT_MIME = new MimeType("com.metago.network.smb", "root");
    private static Set<String> visitedPaths = new HashSet<String>();
    private SmbSessionManager sessionManager = SmbSessionManager.Holder.get();

    @Override
    public ImmutableSet<String> getSchemes() {
        Logs.verbose(this, "<-> getScheme(), stack:" + Arrays.toString(Thread.currentThread().getStackTrace()));
        return SCHEMES;
    }

    @Override
    protected SmbFile getFileFromUri(Uri uri) {
        // The port is appended only when the uri has one: host "srv", port 445 and path
        // "/share/dir" give "//srv:445/share/dir". A uri without a host yields "///…", which the
        // next step trims to two leading slashes.
        String host = Strings.nullToEmpty(uri.getHost()) + (uri.getPort() < 0 ? "" : ":" + uri.getPort());
        String path = Strings.nullToEmpty(uri.getPath());
        String urlString = "//" + host + path;

        if (urlString.startsWith("///")) {
            // remove leading slash
            urlString = urlString.substring(1);
        }

        // A login written in the uri opens the server's session with it.
        SmbSession session = uri.getUserInfo() == null ? sessionManager.getSession() : sessionManager.openSession(uri);
        // The uris are compared as full strings, so a trailing slash or different user info makes
        // the match fail.
        boolean isSessionRoot = session != null && session.getRootUri().toString().equals(uri.toString());
        return new SmbFile(urlString, visitedPaths.contains(uri.toString()) || isSessionRoot);
    }

    @Override
    protected SmbFileNode createFileInfo(Uri uri, SmbFile f) {
        return new SmbFileNode(uri, f, this);
    }

    @Override
    public void checkAccess(Uri path) throws UriLoadException {
        if (!HttpHolder.isNetworkConnected(ASTRO.getAppContext())) {
            throw new UriLoadException(path);
        }
    }

    @Override
    public synchronized Uri getUri(SmbFile f) {
        // The file's first path segment becomes the encoded authority and the remaining segments
        // become the path, so "/srv/share/dir" maps to authority "srv" with path "/share/dir".
        Uri path = Uri.fromFile(f);
        List<String> segments = path.getPathSegments();
        int nSegs = segments.size();

        Uri.Builder uriBuilder = new Uri.Builder().scheme("smb");
        uriBuilder.encodedAuthority(segments.get(0));

        for (int i = 1; i < nSegs; i++) {
            uriBuilder.appendPath(segments.get(i));
        }

        Uri u = uriBuilder.build();
        return u;
    }

    void updateVisitedPaths(SmbFile parent, List<SmbFile> files) {
        // Clearing first means only the latest listing's parent chain and its subdirectories count
        // as visited.
        SmbFileSystem.visitedPaths.clear();
        String path = parent.getUri().toString();
        String smbRoot = sessionManager.getSession().getRootUri().toString();
        SmbFileSystem.visitedPaths.add(path);
        // Removes one trailing segment per pass until the session root is reached. It also stops
        // once the path is no longer than the root, so a parent outside the root ends the loop.
        while (!smbRoot.equals(path) && path.length() > smbRoot.length()) {
            // With a root ending in "/share" and a parent ending in "/share/a/b", the passes add
            // the path ending in "/share/a" and then the root itself.
            path = path.substring(0, path.lastIndexOf("/"));
            SmbFileSystem.visitedPaths.add(path);
        }

        // Only the directories among the listed children are recorded; plain files are not.
        for (SmbFile file : files) {
            Uri uri = file.getUri();
            if (file.isDirectory()) {
                SmbFileSystem.visitedPaths.add(uri.toString());
            }
        }
    }
}

/*
 * Treats http and https uris as single remote files, with HttpFileNode as the node type.
 * fillInfoFromHeaders builds a FileInfo from fixed defaults and then overrides them with whatever
 * response headers the connection returns. getServerRoot looks up a per-server root string in the
 * manager's cache; when the entry is missing it starts a prefetch and returns an empty string.
 */
package unnamed;

import android.net.Uri;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.bramerel.filebrowser.filemanagers.filesystem.BaseFileSystem;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class HttpFileSystem extends BaseFileSystem {

    static final ImmutableSet<String> SCHEMES =
            ImmutableSet.of("http", "https");

    @Override
    public ImmutableSet<String> getSchemes() {
        return SCHEMES;
    }

    @Override
    protected FileNode createNode(Uri uri) {
        return new HttpFileNode(uri, this);
    }

    /**
     * A missing header keeps its default: size -1, lastModified 0, a file rather than a directory.
     * The call fails, as WrappedIOException, only when an IOException comes from building the URL,
     * opening the connection or reading headers. A parse error in a single header is swallowed.
     */
    public static FileInfo.FileInfoBuilder fillInfoFromHeaders(Uri uri, FileInfo.FileInfoBuilder info) throws WrappedIOException {
        info.setUri(uri);
        info.exists = true;
        info.size = -1;
        info.lastModified = 0L;
        info.isFile = true;
        info.isDir = false;
        // The name starts as the uri's last segment; hidden is computed from it before
        // Content-Disposition may replace it.
        info.name = Strings.nullToEmpty(uri.getLastPathSegment());
        info.hidden = info.name.startsWith(".");

        URLConnection urlConnection = null;

        try {
            URL url = new URL(uri.toString());
            urlConnection = url.openConnection();

            Map<String, List<String>> map = urlConnection.getHeaderFields();
            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                Logs.verbose(HttpFileSystem.class, "Key : ", entry.getKey(), " ,Value : ",
                        entry.getValue());
            }
            try {
                ContentDispositionParser contentDispositionParser =
                        new ContentDispositionParser(
                                urlConnection.getHeaderField("Content-Disposition"));
                // If the header is missing, fails to parse or has no file name, the name is left
                // unchanged.
                info.name = MoreObjects.firstNonNull(contentDispositionParser.getParameter("filename"), info.name);
            } catch (HeaderParseException e) {
                // ignored
            }
            try {
                // Long.valueOf throws NumberFormatException for a null or non-numeric value, so a
                // missing Content-Length keeps size at -1, while "2048" sets it to 2048.
                info.size = Long.valueOf(urlConnection.getHeaderField("Content-Length"));
            } catch (NumberFormatException e) {
                // ignored
            }

            info.mimetype = new MimeType(urlConnection.getHeaderField("Content-Type"));
            // A missing or unparseable Last-Modified keeps the 0 default.
            info.lastModified = urlConnection.getHeaderFieldDate("Last-Modified", 0);
        } catch (IOException e) {
            Logs.error(HttpFileNode.class, e);
            throw new WrappedIOException(e);
        } finally {
            // Only HttpURLConnection has disconnect, and this block runs after both success and
            // failure.
            if (urlConnection != null && urlConnection instanceof HttpURLConnection){
                ((HttpURLConnection)urlConnection).disconnect();
            }
        }
        return info;
    }

    final String getServerRoot(Uri uri) {
        Preconditions.checkNotNull(uri);

        String scheme = uri.getScheme();
        Preconditions.checkArgument(SCHEMES.contains(scheme));

        // The key is the scheme, "://" and the authority, so every uri on the same host and port
        // shares one cache entry whatever its path.
        String key = uri.getScheme() + "://" + uri.getAuthority();
        Optional<String> root;

        try {
            root = manager.cache.get(key);
        } catch (CacheMissException ex) {
            // On a miss the prefetch is started and the method returns "" at once, without waiting
            // for the prefetch to finish.
            manager.cache.prefetch(uri);
            root = Optional.absent();
        }

        // A cached entry whose Optional is absent also yields "".
        return root.or("");
    }
}

/*
 * Exposes a resource at an http or https address as a read-only leaf of the file tree. Metadata
 * comes from HttpFileSystem.fillInfoFromHeaders, and content comes from a plain GET through
 * HttpURLConnection. Listing answers with nothing and deleting reports false, while writing and
 * every create method throw NotSupportedException. Failures reach callers as UriLoadException
 * carrying this node's uri.
 */
package unnamed;

import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.filesystem.AbstractFileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * A file read from an http or https URL. It has no children and cannot be written.
 */
public class HttpFileNode extends AbstractFileNode {

    public HttpFileNode(Uri uri, HttpFileSystem fileSystem) {
        super(uri, fileSystem);
    }

    @Override
    public FileInfo.FileInfoBuilder buildInfo(FileInfo.FileInfoBuilder builder) {
        try {
            // Header failures arrive as WrappedIOException and are rethrown as UriLoadException
            // for this uri, so buildInfo declares no checked exception.
            return HttpFileSystem.fillInfoFromHeaders(uri, builder);
        } catch (WrappedIOException e) {
            throw new UriLoadException(uri, e);
        }
    }

    @Override
    public List<FileNode> getChildren() {
        return Collections.emptyList();
    }

    /**
     * Opens the body of a GET request. A status of 400 or more fails.
     */
    @Override
    public InputStream openInputStream() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            // getResponseCode sends the request and waits for the status line; on a 4xx or 5xx
            // reply the connection is released before the load error is thrown.
            if (connection.getResponseCode() >= 400) {
                connection.disconnect();
                throw new UriLoadException(uri);
            }
            // The caller receives the open body stream and is responsible for closing it.
            return connection.getInputStream();
        } catch (IOException e) {
            // URL and network errors, including a malformed address since MalformedURLException is
            // an IOException, surface as UriLoadException.
            throw new UriLoadException(uri, e);
        }
    }

    @Override
    public OutputStream openOutputStream(long size) {
        throw new NotSupportedException();
    }

    @Override
    public boolean delete() {
        // Unlike the create methods, deletion is refused by returning false rather than by
        // throwing.
        return false;
    }

    @Override
    public FileInfo createFolder(Uri uri, String folderName, boolean safe) throws NotSupportedException {
        throw new NotSupportedException();
    }

    @Override
    public FileInfo createFile(Uri uri, String mimeType, boolean safe) throws NotSupportedException {
        throw new NotSupportedException();
    }

    @Override
    public FileInfo createChild(FileInfo metadata, boolean safe) throws NotSupportedException {
        throw new NotSupportedException();
    }

    @Override
    public FileInfo createPath(String name, boolean folderInPidFlow) throws NotSupportedException {
        throw new NotSupportedException();
    }
}

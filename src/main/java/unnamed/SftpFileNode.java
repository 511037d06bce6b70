/*
 * Maps the app's file-node operations onto jsch SFTP calls against the node's path on the server.
 * Each operation takes a fresh channel from SftpFileSystem.channel and disconnects it in a finally
 * block. The two stream methods are the exception: there, the returned stream's close disconnects
 * the channel. A path missing on the server reads as a nonexistent file, and any other server
 * failure becomes NoConnectionException. Listings hand each entry's attributes to the child node,
 * so its info needs no second request; nodes built after a change carry null and stat the server
 * again.
 */
package unnamed;

import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.filesystem.AbstractFileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.Permission;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A file or folder on an SFTP server; the uri's path is the path on the server, "/" the root.
 */
public class SftpFileNode extends AbstractFileNode {
    private final SftpFileSystem sftp;
    /** The attributes that the listing of the parent gave, or null to ask the server. */
    private final SftpATTRS attrs;

    public SftpFileNode(Uri uri, SftpFileSystem fileSystem, SftpATTRS attrs) {
        super(uri, fileSystem);
        this.sftp = fileSystem;
        this.attrs = attrs;
    }

    private String path() {
        String path = uri.getPath();
        return path == null || path.isEmpty() ? "/" : path;
    }

    /**
     * Avoids a double slash at the root: "/" with "docs" gives "/docs", while "/a" with "b" gives
     * "/a/b".
     */
    private String childPath(String name) {
        return path().endsWith("/") ? path() + name : path() + "/" + name;
    }

    /**
     * appendPath encodes the name as a single segment of the uri, while childPath builds the plain
     * server path for the same child.
     */
    private Uri childUri(String name) {
        return uri.buildUpon().appendPath(name).build();
    }

    /** The attributes of the path, or null when it does not exist. */
    private static SftpATTRS stat(ChannelSftp channel, String path) throws SftpException {
        try {
            return channel.stat(path);
        } catch (SftpException e) {
            // Only "no such file" becomes null, which buildInfo reports as exists=false; any other
            // failure, such as a denied permission, still propagates.
            if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
                return null;
            }
            throw e;
        }
    }

    @Override
    public FileInfo.FileInfoBuilder buildInfo(FileInfo.FileInfoBuilder builder) {
        SftpATTRS info = attrs;
        // Listed children already carry their attributes, so only nodes built without them stat
        // the server here.
        if (info == null) {
            ChannelSftp channel = sftp.channel(uri);
            try {
                info = stat(channel, path());
            } catch (SftpException e) {
                throw new NoConnectionException(uri);
            } finally {
                channel.disconnect();
            }
        }
        // The root has no last path segment, so it is named after the authority, user@host:port.
        builder.name = "/".equals(path()) ? uri.getAuthority() : uri.getLastPathSegment();
        builder.path = path();
        builder.exists = info != null;
        builder.typeKnown = true;
        builder.hidden = builder.name.startsWith(".");
        builder.isDir = info != null && info.isDir();
        builder.isFile = info != null && !info.isDir();
        builder.mimetype = builder.isDir ? MimeType.DIRECTORY : MimeType.getMimeType(builder.name);
        // Folders and missing paths report size 0. jsch gives the mtime in seconds, and
        // multiplying by 1000L widens it to long before scaling, so 1700000000 s becomes
        // 1700000000000 ms without int overflow.
        builder.size = builder.isFile ? info.getSize() : 0;
        builder.lastModified = info == null ? 0 : info.getMTime() * 1000L;
        // Read and write are always granted here; the server's mode bits are not consulted.
        builder.addPermission(Permission.READ);
        builder.addPermission(Permission.WRITE);
        return builder;
    }

    @Override
    public List<FileNode> getChildren() {
        ChannelSftp channel = sftp.channel(uri);
        List<FileNode> children = new ArrayList<>();
        try {
            for (Object o : channel.ls(path())) {
                ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) o;
                // The server's listing includes "." and ".."; without this filter a folder would
                // list itself and its parent as children.
                if (!".".equals(entry.getFilename()) && !"..".equals(entry.getFilename())) {
                    children.add(new SftpFileNode(childUri(entry.getFilename()), sftp, entry.getAttrs()));
                }
            }
        } catch (SftpException e) {
            throw new NoConnectionException(uri);
        } finally {
            channel.disconnect();
        }
        return children;
    }

    @Override
    public FileInfo createFolder(Uri uri, String folderName, boolean safe) throws NotSupportedException {
        throw new NotSupportedException();
    }

    @Override
    public FileInfo createFile(Uri uri, String mimeType, boolean safe) throws NotSupportedException {
        throw new NotSupportedException();
    }

    /**
     * Creates a folder, or an empty file, named after the metadata. With {@code safe} an existing
     * folder is taken as it is and an existing file is emptied; without it either is an error.
     */
    @Override
    public FileInfo createChild(FileInfo metadata, boolean safe) {
        Uri child = childUri(metadata.name);
        String path = childPath(metadata.name);
        ChannelSftp channel = sftp.channel(uri);
        try {
            SftpATTRS existing = stat(channel, path);
            // With safe, an existing entry is reused; without it, creation is refused before
            // anything on the server changes.
            if (existing != null && !safe) {
                throw new AlreadyExistsException(child);
            }
            if (metadata.isDir && existing == null) {
                channel.mkdir(path);
            } else if (!metadata.isDir) {
                // Putting an empty stream with OVERWRITE creates the file, or cuts an existing one
                // to zero bytes.
                channel.put(new ByteArrayInputStream(new byte[0]), path, ChannelSftp.OVERWRITE);
            }
        } catch (SftpException e) {
            throw new NoConnectionException(uri);
        } finally {
            channel.disconnect();
        }
        notifyChange(false);
        // The new node has null attributes, so its info comes from a fresh stat of the created
        // child.
        return new SftpFileNode(child, sftp, null).getFileInfo();
    }

    /** Renames this file or folder to the given name in the same folder. */
    @Override
    public FileInfo createPath(String name, boolean overwrite) {
        // The parent keeps everything up to and including the last slash, so renaming "/a/b.txt"
        // to "c.txt" targets "/a/c.txt".
        Uri parent = SftpFileSystem.rootUri(uri).buildUpon().path(path().substring(0, path().lastIndexOf('/') + 1)).build();
        Uri target = parent.buildUpon().appendPath(name).build();
        ChannelSftp channel = sftp.channel(uri);
        try {
            // An existing target is refused before the rename is attempted.
            if (stat(channel, target.getPath()) != null) {
                throw new AlreadyExistsException(target);
            }
            channel.rename(path(), target.getPath());
        } catch (SftpException e) {
            throw new NoConnectionException(uri);
        } finally {
            channel.disconnect();
        }
        notifyChange(true);
        return new SftpFileNode(target, sftp, null).getFileInfo();
    }

    /** Deletes this file, or this folder with all that it holds (the FileNode contract of this name). */
    @Override
    public boolean delete() {
        ChannelSftp channel = sftp.channel(uri);
        try {
            delete(channel, path());
        } catch (SftpException e) {
            throw new NoConnectionException(uri);
        } finally {
            channel.disconnect();
        }
        notifyChange(true);
        return true;
    }

    private static void delete(ChannelSftp channel, String path) throws SftpException {
        // lstat does not follow links, so a link to a folder is removed as a link rather than
        // emptied through it.
        if (!channel.lstat(path).isDir()) {
            channel.rm(path);
            return;
        }
        // Children go first because rmdir needs the folder to be empty.
        for (Object o : channel.ls(path)) {
            String name = ((ChannelSftp.LsEntry) o).getFilename();
            if (!".".equals(name) && !"..".equals(name)) {
                delete(channel, path + "/" + name);
            }
        }
        channel.rmdir(path);
    }

    @Override
    public InputStream openInputStream() {
        final ChannelSftp channel = sftp.channel(uri);
        try {
            // The caller must close the stream, since its close is what releases the channel.
            return new FilterInputStream(channel.get(path())) {
                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                    } finally {
                        channel.disconnect();
                    }
                }
            };
        } catch (SftpException e) {
            // Without a stream there is nothing to close later, so the channel is released here.
            channel.disconnect();
            throw new NoConnectionException(uri);
        }
    }

    /** Writes the file anew; the channel is closed with the stream. */
    @Override
    public OutputStream openOutputStream(long size) {
        final ChannelSftp channel = sftp.channel(uri);
        try {
            return createWriter(new FilterOutputStream(channel.put(path(), ChannelSftp.OVERWRITE)) {
                @Override
                public void write(byte[] buffer, int offset, int count) throws IOException {
                    // FilterOutputStream's own block write sends one byte at a time; this forwards
                    // the whole block at once.
                    out.write(buffer, offset, count);
                }

                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                    } finally {
                        // super.close flushes and closes the remote file before the channel is
                        // dropped.
                        channel.disconnect();
                    }
                }
            });
        } catch (SftpException e) {
            channel.disconnect();
            throw new NoConnectionException(uri);
        }
    }
}

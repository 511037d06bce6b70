/*
 * Presents a zip archive as a tree of file nodes: each node's URI keeps the archive's own URI in
 * its authority and the entry path in its path. Every read opens the archive afresh, resolving
 * that authority to a local file path through the manager's resolver. It then scans the entries
 * and closes the archive, unless an entry stream is returned. Changes go through a
 * ZipArchiveHandle, where an IOException from close becomes a CannotWriteException, followed by a
 * change notification. Creating folders, files or paths by name is refused; only createChild adds
 * entries.
 */
package unnamed;

import android.net.Uri;

import com.google.common.base.Strings;

import com.bramerel.filebrowser.filemanagers.filesystem.AbstractFileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystem;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import lombok.SneakyThrows;

public class ZipFileSystem extends AbstractFileNode
{

    /**
     * Scheme name used for the URIs of these nodes.
     */
    public static String scheme = "zip";

    public ZipFileSystem ( Uri uri , FileSystem delegate )
    {
        super(uri, delegate);
    }

    @Override
    public FileInfo createFolder (Uri uri , String fileName , boolean append) throws NotSupportedException
    {
        throw new NotSupportedException();
    }

    @Override
    @SneakyThrows
    public List<FileInfo> listFiles ()
    {
        List<FileInfo> children = new ArrayList<FileInfo>();
        ZipFile zipFile = null;
        FileInfo.builder();
        try
        {
            // The authority holds a URI naming the archive itself, and ZipFile needs a filesystem
            // path, so it is resolved first.
            Uri targetUri = Uri.parse(this.uri.getAuthority());
            String path = manager.resolver.resolveFilePath(targetUri, manager, null);
            zipFile = new ZipFile(path);
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
            // ZipInfoParser yields info for every entry in the archive; only entries that
            // isChildOf accepts relative to this node's URI are listed.
            for (FileInfo info : ZipInfoParser.parseEntries(this.uri, enumeration)) {
                if (UriUtils.isChildOf(uri, info.uri())) {
                    children.add(info);
                }
            }
            zipFile.close();
        }
        catch (IOException ex)
        {
            // On a read failure the error is thrown on; nothing is indexed or returned.
            Logs.verbose(this, ex);
            throw ex;
        }
        finally
        {
            // Runs on the error path too, so the archive is released when parsing throws; the
            // second close after a normal return is ignored.
            if (zipFile != null)
            {
                try
                {
                    zipFile.close();
                }
                catch (Exception ignored)
                {
                }
            }
        }

        // Reached only after a successful read, so a failed listing indexes nothing.
        this.indexFiles(children);
        return children;
    }

    @Override
    public List<FileNode> getChildren ()
    {
        List<FileInfo> list = this.listFiles();

        List<FileNode> children = new ArrayList<FileNode>();
        for (FileInfo info : list) {
            // Each child shares this node's file system and differs only in URI, so it reopens the
            // archive for its own calls.
            FileNode node = new ZipFileSystem(info.uri(), this.fileSystem);
            children.add(node);
        }
        return children;
    }

    @Override
    @SneakyThrows
    public boolean delete ()
    {
        String path = this.uri.getPath();
        ZipArchiveHandle archiveHandle = null;
        // Clearing the path yields the archive's URI; the removed entry path travels separately as
        // the handle's second argument.
        Uri zipUri = this.uri.buildUpon().path("").build();
        archiveHandle = new ZipArchiveHandle(this.manager, zipUri, path, null);
        try
        {
            archiveHandle.close();
        }
        catch (IOException ex)
        {
            Logs.verbose(this, ex);
            // A failure while closing the handle is reported as a write failure on this node's
            // URI.
            throw new CannotWriteException(this.uri, ex);
        }
        notifyChange(true);
        return true;
    }

    @Override
    @SneakyThrows
    public InputStream openInputStream ()
    {
        String path = null;
        ZipFile zipFile = null;
        FileInfo.builder();
        try
        {
            Uri targetUri = Uri.parse(this.uri.getAuthority());
            path = manager.resolver.resolveFilePath(targetUri, manager, null);
            zipFile = new ZipFile(path);
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
            while (enumeration.hasMoreElements())
            {
                ZipEntry entry = enumeration.nextElement();
                // Comparing path segments lets a node path such as "/a/b.txt" match the entry name
                // "a/b.txt", which has no leading slash.
                if (UriUtils.samePathSegments(uri, Uri.parse(entry.getName())))
                {
                    // The archive is left open and handed to the stream; the close below runs only
                    // when no entry was returned.
                    ZipEntryInputStream in = new ZipEntryInputStream(zipFile, entry, true);
                    return in;
                }
            }
        }
        catch (IOException ex)
        {
            Logs.verbose(this, ex);
        }
        if (zipFile != null)
        {
            try
            {
                zipFile.close();
            }
            catch (IOException ignored)
            {
            }
        }
        // Reached both when no entry matches and after a read error, so callers cannot tell the
        // two apart.
        throw new CancelledException(uri);
    }

    @Override
    public FileOutput openOutputStream (long fileSize)
    {
        // Unlike delete, the handle receives this node's full URI with the entry path still in it.
        ZipArchiveHandle archiveHandle = new ZipArchiveHandle(this.manager, this.uri, this.uri.getPath(), null);
        return createWriter(archiveHandle);
    }

    @Override
    public FileInfo createFile (Uri uri , String fileName , boolean append) throws NotSupportedException
    {
        throw new NotSupportedException();
    }

    @Override
    public FileInfo createPath (String path , boolean append) throws NotSupportedException
    {
        throw new NotSupportedException();
    }

    @Override
    public FileInfo.FileInfoBuilder buildInfo (FileInfo.FileInfoBuilder in)
    {
        String path = null;
        ZipFile zipFile = null;
        try
        {
            Uri targetUri = Uri.parse(this.uri.getAuthority());
            path = manager.resolver.resolveFilePath(targetUri, manager, null);
            zipFile = new ZipFile(path);
            // The archive root is always an existing, read-only directory
            if (Strings.isNullOrEmpty(uri.getPath()) || uri.getPath().equals("/")) {
                in.isDir = true;
                in.permissions.remove(com.bramerel.filebrowser.filemanagers.filesystem.Permission.WRITE);
                in.hidden = false;
                in.exists = true;
                zipFile.close();
                return in;
            }

            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
            while (enumeration.hasMoreElements())
            {
                ZipEntry entry = enumeration.nextElement();
                // The first matching entry wins; its metadata replaces the defaults in the
                // builder.
                if (UriUtils.samePathSegments(uri, Uri.parse(entry.getName())))
                {
                    in.setUri(this.uri);
                    ZipInfoParser.fillInfo(in, entry);
                    zipFile.close();
                    return in;
                }
            }
            zipFile.close();
        }
        catch (IOException ex)
        {
            Logs.verbose(this, ex);
        }
        finally
        {
            if (zipFile != null)
            {
                try
                {
                    zipFile.close();
                }
                catch (Exception ignored)
                {
                }
            }
        }

        // Reached when no entry matches or the archive could not be read; such a path is still
        // reported as an existing directory without write permission.
        in.setUri(this.uri);
        in.exists = true;
        in.isDir = true;
        in.permissions.remove(com.bramerel.filebrowser.filemanagers.filesystem.Permission.WRITE);
        return in;
    }

    @Override
    public FileInfo createChild (FileInfo info , boolean append) throws CannotWriteException
    {
        String fileName = info.name;
        // ZIP marks directory entries by a trailing slash, so a folder named "docs" is stored as
        // "docs/", while a name already ending in "/" is kept as is.
        if (info.isDir && !fileName.endsWith("/"))
        {
            fileName = fileName + "/";
        }

        Uri childUri = this.uri.buildUpon().appendPath(fileName).build();
        ZipArchiveHandle archiveHandle = new ZipArchiveHandle(this.manager, childUri, childUri.getPath(), null);
        try
        {
            archiveHandle.close();
        }
        catch (IOException ex)
        {
            throw new CannotWriteException(this.uri, ex);
        }
        this.notifyChange(false);
        // The returned info is read back through the file system by the new URI, not copied from
        // the argument.
        FileNode node = this.fileSystem.getNode(childUri);
        return node.getFileInfo();
    }
}

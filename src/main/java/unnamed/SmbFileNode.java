package unnamed;

import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.filesystem.AbstractFileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.Permission;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of the SMB network: the network root, a workgroup, a server, a share, or a folder or file
 * in a share.
 */
public class SmbFileNode extends AbstractFileNode {
    private final SmbFile file;
    private final SmbFileSystem smbFileSystem;

    public SmbFileNode(Uri uri, SmbFile file, SmbFileSystem fileSystem) {
        super(uri, fileSystem);
        this.file = file;
        this.smbFileSystem = fileSystem;
    }

    @Override
    public FileInfo.FileInfoBuilder buildInfo(FileInfo.FileInfoBuilder builder) {
        boolean root = "/".equals(file.getPath());
        builder.name = root ? "SMB" : file.getName();
        builder.isDir = root || file.isDirectory();
        builder.isFile = !builder.isDir;
        builder.exists = true;
        builder.typeKnown = true;
        builder.hidden = builder.name.startsWith(".");
        if (root) {
            builder.mimetype = SmbFileSystem.ROOT_MIME;
        } else {
            switch (file.getSmbType()) {
                case jcifs.smb.SmbFile.TYPE_WORKGROUP:
                    builder.mimetype = SmbFileSystem.WORKGROUP_MIME;
                    break;
                case jcifs.smb.SmbFile.TYPE_SERVER:
                    builder.mimetype = SmbFileSystem.SERVER_MIME;
                    break;
                case jcifs.smb.SmbFile.TYPE_SHARE:
                    builder.mimetype = SmbFileSystem.SHARE_MIME;
                    break;
                default:
                    builder.mimetype = builder.isDir ? MimeType.DIRECTORY : MimeType.getMimeType(builder.name);
                    builder.size = builder.isDir ? 0 : file.length();
                    builder.lastModified = file.lastModified();
                    break;
            }
        }
        builder.addPermission(Permission.READ);
        builder.addPermission(Permission.WRITE);
        return builder;
    }

    @Override
    public List<FileNode> getChildren() {
        List<SmbFile> files = file.listSmbFiles();
        smbFileSystem.updateVisitedPaths(file, files);
        List<FileNode> children = new ArrayList<>();
        for (SmbFile child : files) {
            children.add(new SmbFileNode(smbFileSystem.getUri(child), child, smbFileSystem));
        }
        return children;
    }

    /** Deletes the file or folder. */
    @Override
    public boolean delete() {
        boolean deleted = file.delete();
        notifyChange(true);
        return deleted;
    }

    /** No copy by the server (CopyTask's duplicate into uri): the copy reads and writes. */
    @Override
    public FileInfo createFolder(Uri uri, String folderName, boolean safe) throws NotSupportedException {
        throw new NotSupportedException();
    }

    /** No move by the server (MoveFileTask's cheap move into uri): the move copies and deletes. */
    @Override
    public FileInfo createFile(Uri uri, String name, boolean safe) throws NotSupportedException {
        throw new NotSupportedException();
    }

    @Override
    public FileInfo createChild(FileInfo metadata, boolean safe) {
        return createChild(metadata.name, metadata.isDir, safe);
    }

    /**
     * Without safe, an existing child is an error. With it, as in the other file systems, an
     * existing folder is reused and an existing file is emptied.
     */
    private FileInfo createChild(String name, boolean directory, boolean safe) {
        SmbFile child = file.child(name, directory);
        boolean exists = child.exists();
        if (exists && !safe) {
            throw new AlreadyExistsException(smbFileSystem.getUri(child));
        }
        if (directory) {
            if (!exists) {
                child.mkdir();
            }
        } else {
            if (exists) {
                child.delete();
            }
            child.createNewFile();
        }
        notifyChange(false);
        return new SmbFileNode(smbFileSystem.getUri(child), child, smbFileSystem).getFileInfo();
    }

    /** Renames this file or folder to the given name in the same folder. */
    @Override
    public FileInfo createPath(String name, boolean folderInPidFlow) {
        SmbFile parent = new SmbFile(file.getParent(), true);
        SmbFile dest = parent.child(name, file.isDirectory());
        file.renameTo(dest);
        notifyChange(true);
        return new SmbFileNode(smbFileSystem.getUri(dest), dest, smbFileSystem).getFileInfo();
    }

    @Override
    public InputStream openInputStream() {
        return file.openInputStream();
    }

    @Override
    public FileOutput openOutputStream(long size) {
        return createWriter(file.openOutputStream());
    }
}

/*
 * OR-combines the flag bits of the file systems that handle the given uris into one mask, using
 * the shared FileSystemManager or a new one when none exists, so callers can test a capability
 * with hasFlag.
 */
package com.bramerel.filebrowser.filemanagers.filesystem;

import android.net.Uri;

import java.util.List;

import unnamed.Logs;
import unnamed.NotSupportedException;

/*
* Combines the flags of the file systems that handle the given uris
*/
public class FileSystemFlags {
    private int flags;

    /**
     * Null entries are skipped; an empty list leaves the mask at 0, so hasFlag then returns false.
     */
    public FileSystemFlags(List<FileInfo> fileInfos) {
        flags = 0;
        for (FileInfo fileInfo : fileInfos) {
            if (fileInfo != null) {
                addFlagsFor(fileInfo.uri());
            }
        }
    }


    private FileSystemManager getManager() {
        FileSystemManager fileSystemManager = FileSystemManager.instance;
        if (null == fileSystemManager) {
            // Constructing a manager also stores it as the shared instance.
            fileSystemManager = new FileSystemManager();
        }
        return fileSystemManager;
    }


    private void addFlag(int flag) {
        if (this.flags == 0) {
            this.flags = flag;
        } else {
            this.flags = this.flags | flag;
        }
    }


    public boolean hasFlag(int flag) {
        // True when any bit of the given flag is set in the combined mask.
        return ((flag & this.flags) > 0);
    }


    private void addFlagsFor(Uri uri) {
        try {
            // An unsupported scheme is logged and adds no bits.
            final BaseFileSystem fileSystem = (BaseFileSystem) getManager().getFileSystemForUri(uri);
            addFlag(fileSystem.getFlags());
        } catch (NotSupportedException e) {
            Logs.verbose(FileSystemFlags.class, "Failed to retrieve FileSystem for uri: " + uri);
        }

    }

    public FileSystemFlags(Uri uri) {
        addFlagsFor(uri);
    }
}

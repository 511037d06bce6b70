/*
 * Copies a local File's attributes into a FileInfo builder and returns the same builder. The size
 * is read only for regular files, the type is guessed from the name, and the permissions reflect
 * what this process may do with the file. The renaming, deleting and copying flags are always
 * true, and the virtual flag is always false.
 */
package unnamed;

import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.Permission;

import java.io.File;
import java.util.EnumSet;
import java.util.HashMap;

/**
 * Fills a builder from a local file. Every field is set, so a builder reused for many files
 * keeps nothing of the one before.
 */
public final class FileInfoPopulator {

    private FileInfoPopulator() {
    }

    public static FileInfo.FileInfoBuilder populate(FileInfo.FileInfoBuilder builder, File file) {
        builder.name = file.getName();
        builder.path = file.getAbsolutePath();
        builder.exists = file.exists();
        builder.isDir = file.isDirectory();
        builder.isFile = file.isFile();
        // Folders and missing files get size 0.
        builder.size = builder.isFile ? file.length() : 0;
        builder.lastModified = file.lastModified();
        // A name starting with a dot counts as hidden, whatever the file's other attributes.
        builder.hidden = file.getName().startsWith(".");
        builder.mimetype = builder.isDir ? MimeType.DIRECTORY : MimeType.getMimeType(file.getName());
        // Folders are always typeKnown; a file is typeKnown only when its name maps to something
        // other than UNKNOWN.
        builder.typeKnown = builder.isDir || !MimeType.UNKNOWN.equals(builder.mimetype);
        builder.isVirtual = false;
        builder.canRename = true;
        builder.canDelete = true;
        builder.canCopy = true;

        // A fresh set is made on each call, so a later call cannot change the permissions of a
        // FileInfo built earlier.
        builder.permissions = EnumSet.noneOf(Permission.class);
        // These checks report this process's access, not the file's stored mode bits.
        if (file.canRead()) {
            builder.permissions.add(Permission.READ);
        }
        if (file.canWrite()) {
            builder.permissions.add(Permission.WRITE);
        }
        if (file.canExecute()) {
            builder.permissions.add(Permission.EXECUTE);
        }
        builder.extras = new HashMap<>();
        return builder;
    }
}

/*
 * Virtual directory entry whose file info always describes a readable, non-hidden directory named
 * by the string resource typeCode. buildInfo sets the entry's URI and delegates to the static
 * populateInfo, which can also fill a builder with no instance.
 */
package unnamed;

import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.Permission;
import com.bramerel.filebrowser.filemanagers.util.ResourceStrings;

public abstract class UriFileEntry extends AbstractFacebookFile {

    public final static MimeType directoryType = MimeType.DIRECTORY;
    public final int typeCode;

    public UriFileEntry(Uri uri, FacebookFileSystem fileSystem, int typeCode) {
        super(uri, fileSystem);
        this.typeCode = typeCode;
    }

    @Override
    public FileInfo.FileInfoBuilder buildInfo(FileInfo.FileInfoBuilder builder) {
        builder.setUri(uri);
        return populateInfo(builder, typeCode);
    }

    public static FileInfo.FileInfoBuilder populateInfo(FileInfo.FileInfoBuilder builder, int typeCode) {
        // typeCode is passed to ResourceStrings.getString to obtain the display name.
        builder.name = ResourceStrings.getString(typeCode);
        builder.mimetype = directoryType;
        builder.isDir = true;
        builder.isFile = false;
        builder.isVirtual = true;
        builder.hidden = false;
        // Only the READ permission is added here.
        builder.addPermission(Permission.READ);
        return builder;
    }

}

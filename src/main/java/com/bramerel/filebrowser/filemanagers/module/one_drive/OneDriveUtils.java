package com.bramerel.filebrowser.filemanagers.module.one_drive;

import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.Permission;
import com.bramerel.filebrowser.filemanagers.module.one_drive.api.FileInfoResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.Logs;
import unnamed.MimeType;

/**
 * Turns drive items into file infos.
 */
final class OneDriveUtils {

    private OneDriveUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Fills name, type, size, time and path of the item; the path is taken below the drive root,
     * as the upload session addresses it.
     */
    static FileInfo.FileInfoBuilder fillFileInfo(FileInfo.FileInfoBuilder builder, FileInfoResponse item) {
        builder.name = item.name;
        builder.isDir = item.folder;
        builder.isFile = !item.folder;
        builder.exists = true;
        builder.typeKnown = true;
        builder.size = item.size;
        if (item.folder) {
            builder.mimetype = MimeType.DIRECTORY;
        } else if (item.mimeType != null) {
            builder.mimetype = MimeType.parse(item.mimeType);
        } else {
            builder.mimetype = MimeType.getMimeType(item.name);
        }
        if (item.parentPath != null) {
            String parent = item.parentPath.startsWith("/") ? item.parentPath.substring(1) : item.parentPath;
            builder.path = parent.isEmpty() ? item.name : parent + "/" + item.name;
        }
        if (item.lastModifiedDateTime != null) {
            builder.lastModified = parseTime(item.lastModifiedDateTime);
        }
        builder.addPermission(Permission.READ);
        builder.addPermission(Permission.WRITE);
        return builder;
    }

    /** Reads an ISO 8601 UTC time such as 2017-05-01T10:00:00.123Z; 0 when it does not parse. */
    static long parseTime(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(time).getTime();
        } catch (ParseException e) {
            Logs.warn(OneDriveUtils.class, e, "Unreadable time ", time);
            return 0;
        }
    }
}

package unnamed;

import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.Permission;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;

/**
 * Turns the entries of a zip archive into file infos. The uri of an entry keeps the scheme and
 * authority of the archive's uri, with the entry name as its path.
 */
public final class ZipInfoParser {

    private ZipInfoParser() {
    }

    /**
     * Infos of every entry, plus the folders that entries lie in but that the archive does not
     * list itself.
     */
    public static List<FileInfo> parseEntries(Uri base, Enumeration<? extends ZipEntry> entries) {
        Map<String, ZipEntry> byPath = new LinkedHashMap<>();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            String path = trimSlashes(entry.getName());
            if (path.isEmpty()) {
                continue;
            }
            byPath.put(path, entry);
            // Folders the archive leaves implicit
            int slash = path.lastIndexOf('/');
            while (slash > 0) {
                String parent = path.substring(0, slash);
                if (!byPath.containsKey(parent)) {
                    byPath.put(parent, new ZipEntry(parent + "/"));
                }
                slash = parent.lastIndexOf('/');
            }
        }

        List<FileInfo> infos = new ArrayList<>(byPath.size());
        for (Map.Entry<String, ZipEntry> item : byPath.entrySet()) {
            Uri uri = base.buildUpon().path("/" + item.getKey()).build();
            FileInfo.FileInfoBuilder builder = FileInfo.builder(uri);
            fillInfo(builder, item.getValue());
            infos.add(builder.build());
        }
        return infos;
    }

    /**
     * Fills every field of the builder from a zip entry.
     */
    public static FileInfo.FileInfoBuilder fillInfo(FileInfo.FileInfoBuilder builder, ZipEntry entry) {
        String path = trimSlashes(entry.getName());
        String name = path.substring(path.lastIndexOf('/') + 1);
        builder.name = name;
        builder.path = "/" + path;
        builder.isDir = entry.isDirectory();
        builder.isFile = !builder.isDir;
        builder.exists = true;
        builder.size = builder.isDir ? 0 : Math.max(0, entry.getSize());
        builder.lastModified = Math.max(0, entry.getTime());
        builder.hidden = name.startsWith(".");
        builder.mimetype = builder.isDir ? MimeType.DIRECTORY : MimeType.getMimeType(name);
        builder.typeKnown = builder.isDir || !MimeType.UNKNOWN.equals(builder.mimetype);
        builder.isVirtual = false;
        builder.canRename = false;
        builder.canDelete = true;
        builder.canCopy = true;
        builder.permissions = EnumSet.of(Permission.READ, Permission.WRITE);
        builder.extras = new HashMap<>();
        return builder;
    }

    private static String trimSlashes(String name) {
        int start = 0;
        int end = name.length();
        while (start < end && name.charAt(start) == '/') {
            start++;
        }
        while (end > start && name.charAt(end - 1) == '/') {
            end--;
        }
        return name.substring(start, end);
    }
}

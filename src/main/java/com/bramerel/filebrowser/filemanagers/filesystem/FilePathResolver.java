package com.bramerel.filebrowser.filemanagers.filesystem;

import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.ProgressListener;

/**
 * Gives a local path for a uri: the path itself for a file uri, else a copy in the cache folder.
 */
public final class FilePathResolver {

    public String resolveFilePath(Uri uri, FileSystemManager manager, ProgressListener listener) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        FileNode node = manager.getNode(uri);
        FileInfo info = node.getFileInfo();
        File copy = new File(ASTRO.getContext().getCacheDir(), Integer.toHexString(uri.toString().hashCode()) + "_" + info.name);
        FileUtils.copyStream(node.openInputStream(), new FileOutputStream(copy), new byte[65535], listener, info.size);
        return copy.getPath();
    }
}

/*
 * Called for each file of an operation with its info, node, source existence and progress
 * listener.
 */
package com.bramerel.filebrowser.filemanagers.filesystem;

import unnamed.ProgressListener;

public interface OperationCallback {
    void onFile(FileInfo fi, boolean sourceExists, FileNode fileNode, ProgressListener progress);
}

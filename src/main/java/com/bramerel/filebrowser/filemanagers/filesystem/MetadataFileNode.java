/*
 * File node that exposes metadata as a PasswordRequest and applies keyed string labels.
 */
package com.bramerel.filebrowser.filemanagers.filesystem;

import android.util.SparseArray;

import unnamed.PasswordRequest;

public interface MetadataFileNode extends FileNode {
    PasswordRequest getMetadata() throws PasswordRequest;
    void applyLabels(SparseArray<String> data, boolean notify);
}

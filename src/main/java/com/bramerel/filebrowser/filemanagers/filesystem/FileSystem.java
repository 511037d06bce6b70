package com.bramerel.filebrowser.filemanagers.filesystem;

import android.net.Uri;

import com.google.common.collect.ImmutableSet;

import unnamed.UriAccessException;
import unnamed.UriLoadException;

/**
 * A file system handles the URIs of one or more schemes.
 */
public interface FileSystem {

    /**
     * Sets the manager for global state management.
     *
     * @param manager manager
     */
    void setManager(FileSystemManager manager);

    /**
     * Returns an immutable set of URI schemes supported by this file system.
     * @return schemes this file system supports
     */
    ImmutableSet<String> getSchemes();

    /**
     * Returns the node that represents a particular URI supported by this file system
     *
     * @param uri URI of the node
     * @return a file node representing the URI
     */
    FileNode getNode(Uri uri);

    /**
     *Getter for the manager of the file system
     * @return manager
     */
    FileSystemManager getManager();

    /**
     * Verifies that the URI can be accessed by the underlying system.
     *
     * @param uri the URI being accessed
     */
    void checkAccess(Uri uri) throws UriLoadException, UriAccessException;
}

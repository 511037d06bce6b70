package com.bramerel.filebrowser.filemanagers.filesystem;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.common.base.Optional;
import com.bramerel.filebrowser.filemanagers.module.one_drive.AuthRequiredException;
import com.bramerel.filebrowser.filemanagers.search.SearchCriteria;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import unnamed.AccessDeniedException;
import unnamed.AuthException;
import unnamed.NoConnectionException;
import unnamed.NotSupportedException;
import unnamed.OperationFailedException;
import unnamed.CannotWriteException;
import unnamed.AlreadyExistsException;

/*
* A node of a file system, addressed by its uri
*/
public interface FileNode {
    /**
     * Gets the uri of the FileNode
     */
    Uri getUri();

    /**
     * Gets the file system that created this node
     */
    FileSystem getFileSystem();

    /**
     * Builds the metadata of this node
     */
    FileInfo getFileInfo();

    /**
     * Gets the shared file system manager
     */
    FileSystemManager getManager();

    /**
     * Creates a folder
     *
     * @return the file info of the folder
     */
    FileInfo createFolder(Uri uri, String folderName, boolean safe)
            throws NotSupportedException, AlreadyExistsException;

    /**
     * Creates a file
     *
     * @return the file info of the file
     */
    FileInfo createFile(Uri uri, String mimeType, boolean safe)
            throws NotSupportedException, CannotWriteException, AlreadyExistsException;

    /**
     * Creates a child described by the given metadata
     *
     * @param metadata metadata of the child
     * @return the file info of the created child
     */
    FileInfo createChild(FileInfo metadata, boolean safe) throws AuthRequiredException, AccessDeniedException, AuthException, NoConnectionException,
            NotSupportedException, OperationFailedException, CannotWriteException, AlreadyExistsException;

    /**
     * Creates a path below this node
     *
     * @param name            the name of the new entry
     * @param folderInPidFlow whether the new entry is a folder
     * @return the file info of the created entry
     */
    FileInfo createPath(String name, boolean folderInPidFlow)
            throws AuthRequiredException, NoConnectionException, NotSupportedException, CannotWriteException, AlreadyExistsException;

    /**
     * Returns the child nodes of this node
     */
    List<FileNode> getChildren();

    /**
     * Fills the given builder with the metadata of this node and returns that same builder
     *
     * @param builder the builder to fill
     */
    FileInfo.FileInfoBuilder buildInfo(FileInfo.FileInfoBuilder builder);

    /**
     * Returns the metadata of all children of this node
     */
    List<FileInfo> listFiles();

    /**
     * Returns a thumbnail of the given size, or absent
     *
     * @param width  thumbnail width
     * @param height thumbnail height
     */
    Optional<Bitmap> getThumbnail(int width, int height) throws AuthRequiredException;

    /**
     * Searches the children of this node
     */
    void search(SearchCriteria searchParams, SearchCallback searchCallback);

    /**
     * Indexes the children of this node
     */
    boolean indexTree(AsyncTask searchTask);

    /**
     * Deletes this node
     *
     * @return true if deleted, false otherwise
     */
    boolean delete();

    /**
     * Opens a stream to read this node
     */
    InputStream openInputStream();

    /**
     * Opens a stream to write this node
     *
     * @param size Size of data we want to write
     */
    OutputStream openOutputStream(long size);

}

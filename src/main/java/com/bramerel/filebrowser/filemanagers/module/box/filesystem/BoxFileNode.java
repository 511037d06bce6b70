/*
 * Serves file operations on one box: URI by turning its path into Box item ids. Most operations
 * fetch the account token from BoxFileSystem, then resolve the item with find, which lists each
 * folder from root "0" downward, so a call costs one listing per path segment before its own
 * request. Box items become FileInfo through fill, and changes call notifyChange. Network and JSON
 * errors become NoConnectionException and a missing item UriNotFoundException. Folders are made in
 * createChild, while file content reaches Box only through the upload behind openOutputStream.
 */
package com.bramerel.filebrowser.filemanagers.module.box.filesystem;

import android.net.Uri;

import com.google.api.client.http.HttpResponseException;
import com.bramerel.filebrowser.filemanagers.filesystem.AbstractFileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.json.JsonException;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.AlreadyExistsException;
import unnamed.MimeType;
import unnamed.NotSupportedException;
import unnamed.NoConnectionException;
import unnamed.UriNotFoundException;

/**
 * A file or folder of a Box account, named by its path below the account's root folder (see
 * {@link BoxFileSystem}). Box addresses items by id, which is looked up along the path.
 */
public class BoxFileNode extends AbstractFileNode {
    /**
     * The same object as the superclass's file system, kept with its Box type for find and
     * getAccessToken.
     */
    private final BoxFileSystem box;

    public BoxFileNode(Uri uri, BoxFileSystem fileSystem) {
        super(uri, fileSystem);
        this.box = fileSystem;
    }

    /**
     * Box's fields are filled first; the path and existence then come from the URI, so the path is
     * the one asked for.
     */
    private static FileInfo.FileInfoBuilder fill(FileInfo.FileInfoBuilder builder, Uri at, FileInfoResponse item) {
        BoxApi.fillFileInfo(builder, item);
        builder.exists = true;
        builder.path = at.getPath();
        builder.hidden = item.name.startsWith(".");
        return builder;
    }

    private Uri childUri(String name) {
        // appendPath encodes the name, so a name containing a slash stays one segment and is
        // matched against the whole Box name.
        return uri.buildUpon().appendPath(name).build();
    }

    /**
     * This item, which must be there.
     */
    private FileInfoResponse item(String token) {
        // find gives null both for a missing item and for a path that runs through a file.
        FileInfoResponse item = box.find(uri, token);
        if (item == null) {
            throw new UriNotFoundException(uri);
        }
        return item;
    }

    @Override
    public FileInfo.FileInfoBuilder buildInfo(FileInfo.FileInfoBuilder builder) {
        String token = box.getAccessToken(uri);
        try {
            // The root has no item to find, so Box folder "0" is fetched directly; only this
            // request needs wrapping, as find converts its own errors.
            if (uri.getPathSegments().isEmpty()) {
                return fill(builder, uri, BoxApi.getFolderInfo(new FolderRequest(token, "0")));
            }
        } catch (IOException | JsonException e) {
            throw new NoConnectionException(uri);
        }
        FileInfoResponse item = box.find(uri, token);
        // A missing item is reported rather than thrown: the name is the last segment and exists
        // is false.
        if (item == null) {
            builder.name = uri.getLastPathSegment();
            builder.exists = false;
            return builder;
        }
        return fill(builder, uri, item);
    }

    private List<FileInfoResponse> list() {
        String token = box.getAccessToken(uri);
        try {
            // item() resolves the path first, so listing a missing folder throws
            // UriNotFoundException before any listing request.
            return BoxApi.listFolderItems(new FolderItemsRequest(token, item(token).id)).entries;
        } catch (IOException | JsonException e) {
            throw new NoConnectionException(uri);
        }
    }

    @Override
    public List<FileInfo> listFiles() {
        List<FileInfo> result = new ArrayList<>();
        for (FileInfoResponse entry : list()) {
            // Child URIs are built from the listed names, so find resolves them back by the same
            // names.
            Uri child = childUri(entry.name);
            result.add(fill(FileInfo.builder(child), child, entry).build());
        }
        indexFiles(result);
        return result;
    }

    @Override
    public List<FileNode> getChildren() {
        List<FileNode> result = new ArrayList<>();
        for (FileInfoResponse entry : list()) {
            result.add(new BoxFileNode(childUri(entry.name), box));
        }
        return result;
    }

    @Override
    public FileInfo createFolder(Uri uri, String folderName, boolean safe) throws NotSupportedException {
        // Box nodes refuse this form; folders are created through createChild.
        throw new NotSupportedException();
    }

    @Override
    public FileInfo createFile(Uri uri, String mimeType, boolean safe) throws NotSupportedException {
        throw new NotSupportedException();
    }

    /**
     * Creates a folder in this folder. A file is only named here: writing it uploads it. With
     * {@code safe} an existing folder is taken as it is, an existing file is replaced.
     */
    @Override
    public FileInfo createChild(FileInfo metadata, boolean safe) {
        String token = box.getAccessToken(uri);
        Uri child = childUri(metadata.name);
        try {
            String folderId = item(token).id;
            // One listing of the folder finds any item with that name; without safe it is a
            // conflict, with safe creation continues below.
            FileInfoResponse existing = BoxFileSystem.child(token, folderId, metadata.name);
            if (existing != null && !safe) {
                throw new AlreadyExistsException(child);
            }
            if (metadata.isDir) {
                // An existing folder is returned as Box describes it, with no request and no
                // change notified.
                if (existing == null) {
                    existing = BoxApi.createFolder(token, metadata.name, folderId);
                    notifyChange(false);
                }
                return fill(FileInfo.builder(child), child, existing).build();
            }
            // No request is made for a file; the info carries only the name, the file flag and a
            // type taken from the name.
            FileInfo.FileInfoBuilder builder = FileInfo.builder(child);
            builder.name = metadata.name;
            builder.isFile = true;
            builder.mimetype = MimeType.getMimeType(metadata.name);
            return builder.build();
        } catch (IOException | JsonException e) {
            throw new NoConnectionException(uri);
        }
    }

    /**
     * Renames this item to the given name in the same folder.
     */
    @Override
    public FileInfo createPath(String name, boolean overwrite) {
        String token = box.getAccessToken(uri);
        FileInfoResponse item = item(token);
        // The target is UriUtils.parentUri of this URI with the new name appended, so the item
        // stays in its folder.
        Uri target = UriUtils.parentUri(uri).buildUpon().appendPath(name).build();
        try {
            // Files and folders are renamed through different Box calls, chosen by the item's
            // type.
            FileInfoResponse renamed = item.type.equals("file") ? BoxApi.renameFile(token, item.id, name)
                    : BoxApi.renameFolder(token, item.id, name);
            notifyChange(true);
            return fill(FileInfo.builder(target), target, renamed).build();
        } catch (HttpResponseException e) {
            // HttpResponseException is a subclass of IOException, so it is caught first; 409 means
            // the name is taken, other statuses count as lost connection.
            if (e.getStatusCode() == 409) {
                throw new AlreadyExistsException(target);
            }
            throw new NoConnectionException(uri);
        } catch (IOException | JsonException e) {
            throw new NoConnectionException(uri);
        }
    }

    /**
     * Deletes this item, a folder with all it holds.
     */
    @Override
    public boolean delete() {
        String token = box.getAccessToken(uri);
        FileInfoResponse item = item(token);
        // The folder call passes true, so a folder goes with everything it holds.
        boolean deleted = item.type.equals("file") ? BoxApi.deleteFile(token, item.id)
                : BoxApi.deleteFolder(token, item.id, true);
        // notifyChange runs even when Box reports false.
        notifyChange(true);
        return deleted;
    }

    @Override
    public InputStream openInputStream() {
        String token = box.getAccessToken(uri);
        // The path is resolved first, so a missing file throws UriNotFoundException before any
        // download starts.
        return BoxApi.downloadFile(token, item(token).id);
    }

    /**
     * Uploads what is written into the parent folder once the stream is closed; a file already
     * there is deleted first.
     */
    @Override
    public OutputStream openOutputStream(long size) {
        String token = box.getAccessToken(uri);
        String name = uri.getLastPathSegment();
        // Only the parent must exist on Box; this node's own item may be absent, since writing
        // creates it.
        FileInfoResponse parent = box.find(UriUtils.parentUri(uri), token);
        if (parent == null) {
            throw new UriNotFoundException(uri);
        }
        try {
            // An existing file of that name is deleted before anything is written, so the upload
            // creates a new item rather than writing over it.
            FileInfoResponse existing = BoxFileSystem.child(token, parent.id, name);
            if (existing != null) {
                BoxApi.deleteFile(token, existing.id);
            }
        } catch (IOException | JsonException e) {
            throw new NoConnectionException(uri);
        }
        // Token and parent id are taken now, so the upload goes to the folder resolved at open
        // time.
        return createWriter(new BoxUploadTask(uri, token, parent.id, name, MimeType.getMimeType(name), size));
    }
}

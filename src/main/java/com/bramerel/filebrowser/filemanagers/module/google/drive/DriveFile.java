/*
 * Maps a Drive file or folder, named by its Drive id in the uri's last segment, onto the file-node
 * interface through DriveFileSystem and DriveUtil. Metadata is loaded lazily once and kept in
 * file, unless a listing supplied it. Renaming replaces the kept copy with the patched metadata,
 * while deletion and downloads fetch fresh metadata. Listing, creation and writing are delegated
 * to the file system, DriveUtil and DriveOutputStream, and successful changes call notifyChange.
 */
package com.bramerel.filebrowser.filemanagers.module.google.drive;

import android.net.Uri;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.bramerel.filebrowser.filemanagers.filesystem.AbstractFileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.GoogleDrivePlugin;
import unnamed.NotSupportedException;
import unnamed.NoConnectionException;

/**
 * A Drive file or folder. The uri's last path segment is the Drive id; googledrive:///?account=x
 * is the account's root ("My Drive").
 */
public class DriveFile extends AbstractFileNode {
    private final DriveFileSystem drive;
    /** The Drive metadata when the node came from a listing, else null */
    private File file;

    public DriveFile(Uri uri, DriveFileSystem fileSystem) {
        this(uri, fileSystem, null);
    }

    public DriveFile(Uri uri, DriveFileSystem fileSystem, File file) {
        super(uri, fileSystem);
        this.drive = fileSystem;
        this.file = file;
    }

    /**
     * The Drive id of this node, "/" for the root.
     */
    public String getFolderId() {
        String id = uri.getLastPathSegment();
        return id == null ? "/" : id;
    }

    private File loadFile() {
        // Fetched at most once per node; a node built with metadata from a listing never asks
        // again.
        if (file == null) {
            file = drive.getFile(uri, getFolderId(), GoogleDrivePlugin.FULL_FILE_FIELDS);
        }
        return file;
    }

    @Override
    public FileInfo.FileInfoBuilder buildInfo(FileInfo.FileInfoBuilder builder) {
        // The root has no Drive file to load, so its info comes from the uri and is named after
        // the account, or "/" when no account name is known.
        if ("/".equals(getFolderId())) {
            DriveUtil.fillInfoFromUri(uri, builder);
            builder.name = drive.getAccountName(uri).or("/");
            return builder;
        }
        return DriveUtil.fillFileInfo(uri, loadFile(), builder);
    }

    @Override
    public List<FileNode> getChildren() {
        return drive.listChildren(this);
    }

    @Override
    public List<FileInfo> listFiles() {
        List<FileInfo> result = new ArrayList<>();
        for (FileNode child : getChildren()) {
            // Each child from listChildren is cast to DriveFile; when it carries listing metadata,
            // loadFile makes no request for it.
            DriveFile driveChild = (DriveFile) child;
            result.add(DriveUtil.fillFileInfo(child.getUri(), driveChild.loadFile(), FileInfo.builder(child.getUri())).build());
        }
        indexFiles(result);
        return result;
    }

    @Override
    public FileInfo createFolder(Uri uri, String folderName, boolean safe) throws NotSupportedException {
        throw new NotSupportedException();
    }

    @Override
    public FileInfo createFile(Uri uri, String mimeType, boolean safe) throws NotSupportedException {
        throw new NotSupportedException();
    }

    /**
     * Creates a folder or an empty file in this folder.
     */
    @Override
    public FileInfo createChild(FileInfo metadata, boolean safe) {
        FileInfo created = DriveUtil.createFile(uri, drive, metadata, this);
        notifyChange(false);
        return created;
    }

    /**
     * Renames this file; its uri (the Drive id) stays.
     */
    @Override
    public FileInfo createPath(String name, boolean overwrite) {
        Drive svc = drive.getDrive(uri);
        try {
            // Only the title is patched; the response, with full fields, replaces the kept
            // metadata, so the info returned shows the new name.
            file = svc.files().patch(getFolderId(), new File().setTitle(name))
                    .setFields(GoogleDrivePlugin.FULL_FILE_FIELDS).execute();
        } catch (IOException e) {
            throw new NoConnectionException(uri);
        }
        notifyChange(true);
        return getFileInfo();
    }

    /**
     * Moves this file to the trash, or deletes it when it is in the trash already.
     */
    @Override
    public boolean delete() {
        // Labels are fetched fresh because the file's current trash state decides between trashing
        // and deleting.
        boolean done = DriveUtil.trashOrDelete(uri, drive, drive.getFile(uri, getFolderId(), "id,labels"));
        if (done) {
            notifyChange(true);
        }
        return done;
    }

    /**
     * Downloads the file; Google documents come as their export format.
     */
    @Override
    public InputStream openInputStream() {
        // Metadata is fetched fresh here instead of using the kept copy.
        File f = drive.getFile(uri, getFolderId(), GoogleDrivePlugin.FULL_FILE_FIELDS);
        String url = f.getDownloadUrl();
        DriveFileSystem.ExportFormat export = DriveFileSystem.EXPORT_FORMATS.get(f.getMimeType());
        // A file with no download url but a mapped export format, such as a Google document, is
        // read through the export link for that format; with neither url, the file cannot be read.
        if (url == null && export != null) {
            Map<String, String> links = f.getExportLinks();
            url = links == null ? null : links.get(export.mimeType);
        }
        if (url == null) {
            throw new DriveNotFoundException(DriveNotFoundException.DriveErrorType.Generic, uri);
        }
        return drive.openInputStream(uri, url);
    }

    @Override
    public OutputStream openOutputStream(long size) {
        // The upload keeps the existing file's mime type, taken from the kept or freshly loaded
        // metadata.
        File f = loadFile();
        return createWriter(DriveOutputStream.newStream(drive.getDrive(uri), uri, getFolderId(), f.getMimeType(), size));
    }
}

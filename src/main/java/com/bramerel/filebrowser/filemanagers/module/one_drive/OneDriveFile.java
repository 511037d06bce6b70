/*
 * Represents one OneDrive item addressed by a onedrive URI, where the first path segment is the
 * account and the last segment, when there are at least two, is the item id. Each operation that
 * contacts the service first asks the provider for an access token for its URI, then sends a
 * request object through OneDriveApi. Listing, creating, deleting and streaming turn network and
 * JSON failures into NoConnectionException for this node's URI. A child's URI is this URI with the
 * child's id appended, so children resolve through the same provider. Creating a folder or file by
 * URI is not supported; new items are made with createChild.
 */
package com.bramerel.filebrowser.filemanagers.module.one_drive;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.common.base.Optional;
import com.bramerel.filebrowser.filemanagers.filesystem.AbstractFileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.json.JsonException;
import com.bramerel.filebrowser.filemanagers.module.one_drive.api.ChildInfoResponse;
import com.bramerel.filebrowser.filemanagers.module.one_drive.api.ChildrenRequest;
import com.bramerel.filebrowser.filemanagers.module.one_drive.api.DownloadRequest;
import com.bramerel.filebrowser.filemanagers.module.one_drive.api.ExistsRequest;
import com.bramerel.filebrowser.filemanagers.module.one_drive.api.FileCreateRequest;
import com.bramerel.filebrowser.filemanagers.module.one_drive.api.FileCreateResponse;
import com.bramerel.filebrowser.filemanagers.module.one_drive.api.FileInfoRequest;
import com.bramerel.filebrowser.filemanagers.module.one_drive.api.FileInfoResponse;
import com.bramerel.filebrowser.filemanagers.module.one_drive.api.FolderCreateRequest;
import com.bramerel.filebrowser.filemanagers.module.one_drive.api.FolderCreateResponse;
import com.bramerel.filebrowser.filemanagers.module.one_drive.api.RenameRequest;
import com.bramerel.filebrowser.filemanagers.module.one_drive.api.OneDriveApi;
import com.bramerel.filebrowser.filemanagers.module.one_drive.api.ThumbnailRequest;
import com.bramerel.filebrowser.filemanagers.module.one_drive.api.UploadStreamRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import unnamed.AccessDeniedException;
import unnamed.FileOutput;
import unnamed.Logs;
import unnamed.MimeType;
import unnamed.NotSupportedException;
import unnamed.NoConnectionException;

public class OneDriveFile extends AbstractFileNode {

    /**
     * Kept with its concrete type because token lookups go through OneDriveFileSystem's methods.
     */
    private final OneDriveFileSystem provider;

    /**
     * Constructor.
     *
     * @param uri      Corresponding resource URI
     * @param provider Corresponding provider
     */
    public OneDriveFile(Uri uri, OneDriveFileSystem provider) {
        super(uri, provider);
        this.provider = provider;
    }

    @Override
    public FileInfo createFolder(Uri mkdir_uri, String name, boolean exclusive) throws NotSupportedException {
        throw new NotSupportedException();
    }

    @SneakyThrows
    @Override
    public List<FileInfo> listFiles() {
        // Throws AuthRequiredException when no credentials are stored. @SneakyThrows lets checked exceptions
        // escape undeclared.
        String token = provider.getAccessToken(uri);
        String itemId = OneDriveFileSystem.getItemId(uri);
        List<FileInfo> infoList = new ArrayList<>();
        try {
            ChildInfoResponse response = OneDriveApi.listChildren(new ChildrenRequest(token, itemId));
            for (FileInfoResponse fir : response.children) {
                Uri u = uri.buildUpon().appendPath(fir.id).build();
                FileInfo.FileInfoBuilder builder = FileInfo.builder();
                builder.setUri(u);
                OneDriveUtils.fillFileInfo(builder, fir);
                infoList.add(builder.build());
            }
            // Only listFiles indexes the infos it gathers; getChildren returns bare nodes without
            // doing so.
            indexFiles(infoList);
        } catch (IOException e) {
            // Network and JSON failures both surface as NoConnectionException for this node's URI.
            throw new NoConnectionException(uri);
        } catch (JsonException e) {
            Logs.error(OneDriveFile.class, e);
            throw new NoConnectionException(uri);
        }
        return infoList;
    }

    @SneakyThrows
    @Override
    public List<FileNode> getChildren() {
        String token = provider.getAccessToken(uri);
        String itemId = OneDriveFileSystem.getItemId(uri);
        List<FileNode> infoList = new ArrayList<>();
        try {
            ChildInfoResponse response = OneDriveApi.listChildren(new ChildrenRequest(token, itemId));
            for (FileInfoResponse fir : response.children) {
                Uri u = uri.buildUpon().appendPath(fir.id).build();
                // Nodes are built from the child ids alone, and the info already returned in the
                // response is not kept.
                infoList.add(new OneDriveFile(u, provider));
            }
        } catch (IOException e) {
            throw new NoConnectionException(uri);
        } catch (JsonException e) {
            Logs.error(OneDriveFile.class, e);
            throw new NoConnectionException(uri);
        }
        return infoList;
    }

    @SneakyThrows
    @Override
    public boolean delete() {
        String token = provider.getAccessToken(uri);
        String itemId = OneDriveFileSystem.getItemId(uri);

        try {
            OneDriveApi.deleteItem(new ExistsRequest(token, itemId));
            // Listeners are notified only after the service has accepted the delete.
            notifyChange(true);
            return true;
        } catch (IOException e) {
            throw new NoConnectionException(uri);
        }

    }

    @Override
    public FileInfo.FileInfoBuilder buildInfo(FileInfo.FileInfoBuilder builder) {
        // An AuthRequiredException raised by this first token lookup propagates unchanged. Only a
        // failure inside the info request triggers one retry, made with a token refresh forced,
        // and an error from that retry is passed on.
        String token = provider.getAccessToken(uri);
        String itemId = OneDriveFileSystem.getItemId(uri);
        try {
            loadFileInfo(builder, token, itemId);
        } catch (AuthRequiredException e) {
            token = provider.resolveAccessToken(uri, true);
            loadFileInfo(builder, token, itemId);
        }
        return builder;
    }

    @SneakyThrows
    private FileInfo.FileInfoBuilder loadFileInfo(FileInfo.FileInfoBuilder builder, String token, String itemId) {
        try {
            OneDriveUtils.fillFileInfo(builder, OneDriveApi.getFileInfo(new FileInfoRequest(token, itemId)));
        } catch (IOException e) {
            Logs.error(this, e);
            throw new NoConnectionException(uri);
        } catch (JsonException e) {
            Logs.error(OneDriveFile.class, e);
            throw new NoConnectionException(uri);
        }
        return builder;
    }

    @Override
    public FileInfo createChild(FileInfo desiredParams, boolean exclusive) throws AuthRequiredException, AccessDeniedException, NoConnectionException {
        Logs.debug(this, "mkChild desiredParams: ", desiredParams, " overwrite: ", exclusive);
        // The limit is 1024 × 1024 × 100 = 104,857,600 bytes. Larger requests are rejected before
        // any token lookup or network call, and this applies to folders as well.
        if (desiredParams.size > (1024 * 1024 * 100)) {
            throw new AccessDeniedException("OneDrive only supports files up to 100MB");
        }
        String token = provider.getAccessToken(uri);
        String itemId = OneDriveFileSystem.getItemId(uri);
        // Both branches return info for the new item, whose URI is this URI with the id returned
        // by the service appended.
        if (desiredParams.isDir) {
            try {
                FolderCreateResponse cr = OneDriveApi.createFolder(new FolderCreateRequest(token, itemId, desiredParams.name, ""));
                FileInfo.FileInfoBuilder builder = FileInfo.builder();
                Uri u = uri.buildUpon().appendPath(cr.item.id).build();
                builder.setUri(u);
                OneDriveUtils.fillFileInfo(builder, cr.item);
                return builder.build();
            } catch (IOException e) {
                Logs.error(this, e);
                throw new NoConnectionException(uri);
            } catch (JsonException e) {
                Logs.error(OneDriveFile.class, e);
                throw new NoConnectionException(uri);
            }
        } else {
            try {
                FileCreateResponse fc = OneDriveApi.createFile(new FileCreateRequest(token, itemId, desiredParams.name));
                FileInfo.FileInfoBuilder builder = FileInfo.builder();
                Uri u = uri.buildUpon().appendPath(fc.item.id).build();
                builder.setUri(u);
                OneDriveUtils.fillFileInfo(builder, fc.item);
                return builder.build();
            } catch (IOException e) {
                Logs.verbose(this, e);
                throw new NoConnectionException(uri);
            } catch (JsonException e) {
                Logs.error(OneDriveFile.class, e);
                throw new NoConnectionException(uri);
            }
        }
    }

    @Override
    public FileInfo createFile(Uri create_uri, String name, boolean exclusive) throws NotSupportedException {
        throw new NotSupportedException();
    }

    @Override
    public FileInfo createPath(String path, boolean exclusive) throws AuthRequiredException {
        String token = provider.getAccessToken(uri);
        String itemId = OneDriveFileSystem.getItemId(uri);
        // The given path is sent as the item's new name in a rename request. Afterwards the info
        // for this same URI is returned, because the item id does not change.
        RenameRequest itemRequest = new RenameRequest(token, itemId, path);
        try {
            OneDriveApi.renameFile(itemRequest);
        } catch (IOException e) {
            Logs.error(OneDriveFile.class, e);
            throw new NoConnectionException(uri);
        }
        return getFileInfo();
    }

    @SneakyThrows
    @Override
    public InputStream openInputStream() {
        String token = provider.getAccessToken(uri);
        String itemId = OneDriveFileSystem.getItemId(uri);
        try {
            return OneDriveApi.downloadFile(new DownloadRequest(token, itemId)).inputStream;
        } catch (IOException e) {
            throw new NoConnectionException(uri);
        }
    }

    @SneakyThrows
    @Override
    public FileOutput openOutputStream(long filesize) {
        String token = provider.getAccessToken(uri);
        String itemId = OneDriveFileSystem.getItemId(uri);
        // The item's current info is fetched first, then passed together with the expected size to
        // the upload request; the stream it opens is wrapped by createWriter.
        final FileInfo fileInfo = getFileInfo();
        Logs.verbose(this, "FileInfo: " + fileInfo);
        try {
            return createWriter(OneDriveApi.openUploadStream(new UploadStreamRequest(token, itemId, filesize, fileInfo)));
        } catch (IOException e) {
            Logs.verbose(this, e);
            throw new NoConnectionException(uri);
        }
    }

    @Override
    public Optional<Bitmap> getThumbnail(int size_hint, int size_max) throws AuthRequiredException {
        // Only image files request a thumbnail. Every other type returns absent without any
        // network call.
        if (MimeType.isImage(getFileInfo().mimetype)) {
            String token = provider.getAccessToken(uri);
            String itemId = OneDriveFileSystem.getItemId(uri);
            ThumbnailRequest tr = new ThumbnailRequest(token, itemId);
            try {
                return Optional.fromNullable(OneDriveApi.getThumbnail(tr));
            } catch (IOException e) {
                Logs.error(OneDriveFile.class, e);
            } catch (InterruptedException e) {
                // The thread's interrupt flag is restored before the method falls through to
                // returning absent.
                Thread.currentThread().interrupt();
                Logs.error(OneDriveFile.class, e);
            }
        }
        return Optional.absent();
    }

}

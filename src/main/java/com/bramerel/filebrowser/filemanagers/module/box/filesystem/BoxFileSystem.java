package com.bramerel.filebrowser.filemanagers.module.box.filesystem;

import android.net.Uri;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.bramerel.filebrowser.filemanagers.filesystem.AccountFileSystem;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.json.JsonException;
import com.bramerel.filebrowser.filemanagers.module.box.BoxLocationFactory;
import com.bramerel.filebrowser.filemanagers.module.one_drive.AuthRequiredException;

import java.io.IOException;

import unnamed.CacheMissException;
import unnamed.NoConnectionException;
import unnamed.ShortcutManager;

/**
 * File system for box: URIs, e.g. box://ACCOUNT/Docs/a.txt. The authority is the Box user id, the
 * path names the item below the account's root folder "0". The access token lives in the manager's
 * cache under {@link #tokenKey(Uri)}.
 */
public class BoxFileSystem extends AccountFileSystem {

    public static String tokenKey(Uri uri) {
        return "box://" + uri.getAuthority();
    }

    @Override
    public ImmutableSet<String> getSchemes() {
        return ImmutableSet.of("box");
    }

    @Override
    protected FileNode createNode(Uri uri) {
        return new BoxFileNode(uri, this);
    }

    @Override
    public boolean requiresAccount() {
        return true;
    }

    /**
     * Logs the account out: the template takes the account's place and the token is forgotten.
     */
    @Override
    public boolean logOut(Uri uri) {
        ShortcutManager.registerLocation(BoxLocationFactory.createLocationEntry(System.currentTimeMillis()), "box:///", uri);
        return manager.cache.remove(tokenKey(uri));
    }

    /**
     * The stored token of the uri's account; AuthRequiredException (sign in) when there is none.
     */
    public String getAccessToken(Uri uri) {
        Optional<String> token;
        try {
            token = manager.cache.get(tokenKey(uri));
        } catch (CacheMissException e) {
            token = Optional.absent();
        }
        if (!token.isPresent()) {
            throw new AuthRequiredException(uri);
        }
        return token.get();
    }

    /**
     * The item named name in the folder, or null.
     */
    static FileInfoResponse child(String token, String folderId, String name) throws IOException, JsonException {
        for (FileInfoResponse item : BoxApi.listFolderItems(new FolderItemsRequest(token, folderId)).entries) {
            if (item.name.equals(name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The item at the uri's path, looked up folder by folder from the root, or null when it is
     * missing. The root itself is folder "0".
     */
    FileInfoResponse find(Uri uri, String token) {
        FileInfoResponse item = new FileInfoResponse();
        item.type = "folder";
        item.id = "0";
        try {
            for (String name : uri.getPathSegments()) {
                if (item == null || item.type.equals("file")) {
                    return null;
                }
                item = child(token, item.id, name);
            }
        } catch (IOException | JsonException e) {
            throw new NoConnectionException(uri);
        }
        return item;
    }
}

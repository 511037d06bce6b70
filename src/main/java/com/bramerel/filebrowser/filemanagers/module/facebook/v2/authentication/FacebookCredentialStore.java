/*
 * Saves, loads and clears the single Facebook credential as a JSON string with "token" and
 * "expires" under one key of FileSystemManager's cache. load reads back what save wrote and treats
 * a missing or empty entry as no credential.
 */
package com.bramerel.filebrowser.filemanagers.module.facebook.v2.authentication;

import com.google.common.base.Optional;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CacheMissException;

/**
 * Keeps the one Facebook credential, as JSON, persistently in the file systems' credential cache.
 */
public final class FacebookCredentialStore {
    static final String KEY = "facebook";

    private FacebookCredentialStore() {
        // No instances: the constructor throws even when reached by reflection.
        throw new UnsupportedOperationException();
    }

    public static void save(FacebookCredential credential) {
        try {
            JSONObject json = new JSONObject().put("token", credential.oauthToken).put("expires", credential.expiresAt);
            FileSystemManager.getInstance().cache.put(KEY, json.toString(), true);
        } catch (JSONException e) {
            // Rethrown unchecked so callers of save need not handle JSONException.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * @return the credential, absent when none is stored
     * @throws CacheMissException when the stored value is not readable
     */
    public static Optional<FacebookCredential> load() throws CacheMissException {
        Optional<String> stored;
        try {
            stored = FileSystemManager.getInstance().cache.get(KEY);
        } catch (CacheMissException e) {
            // A cache miss means nothing was saved, which is not an error here.
            return Optional.absent();
        }
        if (!stored.isPresent() || stored.get().isEmpty()) {
            return Optional.absent();
        }
        try {
            JSONObject json = new JSONObject(stored.get());
            // A missing "expires" reads as 0, meaning no expiry; a missing "token" throws
            // JSONException, which is reported as CacheMissException.
            return Optional.of(new FacebookCredential(json.getString("token"), json.optLong("expires", 0)));
        } catch (JSONException e) {
            throw new CacheMissException(KEY);
        }
    }

    public static void clearCredential() {
        FileSystemManager.getInstance().cache.remove(KEY);
    }
}

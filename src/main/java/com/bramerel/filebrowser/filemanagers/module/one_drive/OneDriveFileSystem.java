/*
 * Maps onedrive URIs to OneDriveFile nodes and manages each account's tokens, which are held as
 * TokenResponse JSON in the inherited manager cache. resolveAccessToken reads the entry and
 * returns the cached access token while it is fresh. Otherwise it refreshes the token and writes
 * the new JSON back. A missing or unreadable entry raises AuthRequiredException. logOut clears the
 * account's entry locally and then calls the service's logout page.
 */
package com.bramerel.filebrowser.filemanagers.module.one_drive;

import android.net.Uri;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.filesystem.AccountFileSystem;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.json.JsonException;
import com.bramerel.filebrowser.filemanagers.json.JsonMapper;
import com.bramerel.filebrowser.filemanagers.module.one_drive.oauth.RefreshTokenRequest;
import com.bramerel.filebrowser.filemanagers.module.one_drive.oauth.TokenResponse;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;
import com.bramerel.filebrowser.filemanagers.util.HttpHolder;

import java.io.IOException;
import java.util.List;

import lombok.SneakyThrows;
import unnamed.CacheMissException;
import unnamed.Logs;
import unnamed.ShortcutManager;
import unnamed.UriShortcutFilter;

/**
 * File system for onedrive: URIs. Credentials live in the manager's cache keyed by the URI's first path
 * segment, the account id.
 */
public class OneDriveFileSystem extends AccountFileSystem {

    public final static ImmutableSet<String> SCHEMES = ImmutableSet.of("onedrive");

    /**
     * Returns the account id, or null when the URI has no path at all.
     */
    public static String getFirstPathSegment(Uri uri) {
        List<String> paths = uri.getPathSegments();
        if (paths.size() > 0) {
            return paths.get(0);
        } else {
            return null;
        }
    }

    static String getItemId(Uri uri) {
        if (uri.getPathSegments().size() > 1) {
            return uri.getLastPathSegment();
        }
        return null;
    }

    /**
     * Whether the URI is a OneDrive root URI without path that is not bound to this app's authority.
     */
    private static boolean isForeignRootUri(Uri uri) {
        String scheme = uri.getScheme();
        String authority = uri.getAuthority();
        List<String> paths = uri.getPathSegments();
        int count = paths != null ? paths.size() : 0;
        return scheme != null && scheme.equals("onedrive")
                && (authority == null || !authority.equals(ASTRO.getInstance().getPackageName())) && count < 1;
    }

    @Override
    public ImmutableSet<String> getSchemes() {
        return SCHEMES;
    }

    /**
     * New FileNode implementation
     *
     * @param uri Resource URI
     * @return Access to the URI
     */
    @Override
    protected FileNode createNode(Uri uri) {
        Logs.verbose(this, "Create File:", uri);
        return new OneDriveFile(uri, this);
    }

    /**
     * Returns true if the file system needs account credentials to give access to the URI
     *
     * @return if the file system needs account credentials to give access to the URI
     */
    @Override
    public boolean requiresAccount() {
        return true;
    }

    @Override
    public boolean logOut(Uri uri) {
        boolean loggedOut = false;
        try {
            ShortcutManager.registerLocation(OneDriveLocationFactory.createLocationEntry(System.currentTimeMillis()), "onedrive:///", uri);
            String accountId = getFirstPathSegment(uri);

            // An existing entry is overwritten with an empty string rather than left absent; no
            // entry is created when none existed.
            if (manager.cache.remove(accountId)) {
                manager.cache.put(accountId, "", true);
            }
            Uri logoutUri = Uri.parse(OneDriveEndpoints.live() + "/oauth20_logout.srf").buildUpon()
                    .appendQueryParameter("client_id", "YOUR_CLIENT_ID")
                    .appendQueryParameter("redirect_uri", "https://login.live.com/oauth20_desktop.srf")
                    .build();
            HttpResponse response = HttpHolder.transport.createRequestFactory()
                    .buildGetRequest(new GenericUrl(logoutUri.toString())).execute();

            // Returns true only on HTTP 200. An IOException is logged and yields false, even
            // though the local credentials have already been cleared.
            loggedOut = response.getStatusCode() == 200;

            response.disconnect();
        } catch (IOException e) {
            Logs.error(this, e.getMessage(), e);
        }
        return loggedOut;
    }

    @SneakyThrows
    public String resolveAccessToken(Uri uri, boolean forceRefresh) {
        String accessToken = null;
        String accountId = getFirstPathSegment(uri);

        Optional<String> entry;
        try {
            entry = (Optional<String>) manager.cache.get(accountId);
        } catch (CacheMissException e) {
            Logs.error(this, "Credentials for ", uri, " are corrupted!");
            // When the credentials are unreadable, shortcuts and search targets are removed only
            // for a foreign root URI.
            if (isForeignRootUri(uri)) {
                ShortcutManager.delete(new UriShortcutFilter(uri));
                FileManagerSettings.getInstance().removeSearchTarget(uri);
            }
            // With no account segment, the literal key "null" is removed.
            manager.cache.remove(accountId != null ? accountId : "null");
            entry = Optional.absent();
        }

        TokenResponse tr = null;

        if (entry.isPresent()) {
            String s = (String) entry.get();
            // If the JSON cannot be parsed, tr stays null and the call ends in
            // AuthRequiredException below.
            try {
                tr = (TokenResponse) JsonMapper.fromJson(s);
            } catch (JsonException e) {
                Logs.error(OneDriveFileSystem.class, e);
            }
        } else {
            // Not authenticated
            throw new AuthRequiredException(uri);
        }
        if (tr != null) {
            // forceRefresh skips the freshness check, so the token is refreshed even when it has
            // not yet expired.
            if (!TokenResponse.shouldRefresh(tr) && !forceRefresh) {
                // A valid access token is available
                accessToken = tr.access_token;
            } else {
                // The access token is expired, try to refresh it.
                RefreshTokenRequest rtc = new RefreshTokenRequest();
                rtc.redirectUri = "https://login.live.com/oauth20_desktop.srf";
                rtc.refreshToken = tr.refresh_token;
                TokenResponse tr1 = rtc.execute();
                if (tr1 != null) {
                    accessToken = tr1.access_token;
                    // The refreshed response replaces the stored JSON, so later calls reuse it
                    // until it is due for refresh again.
                    manager.cache.put(accountId, JsonMapper.toJson(tr1).toString(), true);
                } else {
                    // When the refresh fails, the entry is removed so the next call raises
                    // AuthRequiredException, yet this call still returns the old access token.
                    manager.cache.remove(accountId);
                    accessToken = tr.access_token;
                }
            }
        } else {
            throw new AuthRequiredException(uri);
        }

        return accessToken;
    }

    public String getAccessToken(Uri uri) {
        // Uses the cached token unless it is due for refresh.
        return resolveAccessToken(uri, false);
    }
}

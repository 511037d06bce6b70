package com.bramerel.filebrowser.filemanagers.module.facebook.v2.authentication;

import com.google.common.base.Optional;

import facebook4j.auth.AccessToken;
import unnamed.CacheMissException;

/**
 * A Facebook access token and the time (ms) at which it expires; 0 means it does not expire.
 */
public class FacebookCredential {
    public final String oauthToken;
    public final long expiresAt;

    public FacebookCredential(String oauthToken, long expiresAt) {
        this.oauthToken = oauthToken;
        this.expiresAt = expiresAt;
    }

    /** The stored credential, absent when none is stored. */
    public static Optional<FacebookCredential> load() throws CacheMissException {
        return FacebookCredentialStore.load();
    }

    public static AccessToken convertOAuthTokenToFacebook4J(String oauthToken) {
        return new AccessToken(oauthToken);
    }

    /** @throws FacebookRenewRequest when the token has expired */
    public void checkExpired() {
        if (expiresAt > 0 && System.currentTimeMillis() >= expiresAt) {
            throw new FacebookRenewRequest("Facebook access token expired");
        }
    }
}

package com.bramerel.filebrowser.filemanagers.module.one_drive.oauth;

import android.net.Uri;
import android.text.TextUtils;

import com.bramerel.filebrowser.filemanagers.module.one_drive.OneDriveEndpoints;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import unnamed.Logs;

/**
 * Builds the authorize URL for the OAuth code flow. The public fields are read only when
 * buildAuthorizeUri() runs, so set them before calling it.
 */
public class AuthorizationUrlBuilder {

    /**
     * The client ID for this application in the Microsoft App Registration Portal
     */
    public String clientId = "YOUR_CLIENT_ID";
    /**
     * The redirect URI from the Microsoft App Registration Portal.
     */
    public String redirectUri;

    /**
     * The permission scopes that your application needs.
     */
    public Set<Scope> scopes = new HashSet<Scope>() {{
        add(Scope.BASIC);
        add(Scope.USER_READ);
        add(Scope.OFFLINE_ACCESS);
        add(Scope.SIGN_IN);
        add(Scope.ONEDRIVE_UPDATE);
    }};

    /**
     * The response type for the authorization request.
     */
    public ResponseType responseType = ResponseType.CODE;

    public AuthorizationUrlBuilder() {
        Locale defaultLocale = Locale.getDefault();
        defaultLocale.toString();
        // Token and refresh requests have to send this same redirect_uri for the code exchange to
        // succeed.
        this.redirectUri = "https://login.live.com/oauth20_desktop.srf";
    }

    /**
     * Builds the url used to when logging in via OAuth.
     *
     * @return The authorize url used for login via OAuth
     */
    public Uri buildAuthorizeUri() {
        // Scopes are joined with spaces, each through its toString() value. HashSet iteration
        // order is unspecified, so the order inside the scope parameter can vary.
        String scopeString = TextUtils.join(" ", this.scopes);

        Uri authorizeRequest = Uri.parse(OneDriveEndpoints.login() + "/authorize")
                .buildUpon()
                .appendQueryParameter("client_id", this.clientId)
                .appendQueryParameter("scope", scopeString)
                .appendQueryParameter("response_type", this.responseType.toString())
                .appendQueryParameter("redirect_uri", this.redirectUri)
                .build();
        Logs.verbose(this, "BUILDING AUTHORIZATION REQUEST ", authorizeRequest.toString());
        return authorizeRequest;
    }
}

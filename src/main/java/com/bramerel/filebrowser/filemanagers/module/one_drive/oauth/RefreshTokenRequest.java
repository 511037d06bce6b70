/*
 * Trades a stored refresh token for a new TokenResponse by POSTing a form-encoded body to the
 * login endpoint's /token path. Callers set redirectUri and refreshToken before calling execute,
 * which returns the parsed token or null on any failure.
 */
package com.bramerel.filebrowser.filemanagers.module.one_drive.oauth;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.bramerel.filebrowser.filemanagers.json.JsonMapper;
import com.bramerel.filebrowser.filemanagers.module.one_drive.OneDriveEndpoints;
import com.bramerel.filebrowser.filemanagers.util.HttpHolder;

import java.util.HashMap;
import java.util.Map;

import unnamed.Logs;

/**
 * Refresh the current access token using a refresh token.
 */
public class RefreshTokenRequest {

    /**
     * The redirect URI to use.
     */
    public String redirectUri;

    /**
     * The refresh token returned in the initial auth request.
     */
    public String refreshToken;

    /**
     * Executes a request to refresh the token.
     *
     * @return The new token response
     */
    public TokenResponse execute() {

        try {

            Map<String, String> params = new HashMap<>(5);
            params.put("client_id", "YOUR_CLIENT_ID");
            params.put("client_secret", "YOUR_CLIENT_SECRET");
            params.put("redirect_uri", redirectUri);
            params.put("refresh_token", refreshToken);
            // The "refresh_token" grant type selects the refresh flow at the token endpoint, as
            // opposed to the code grant sent by TokenRequest.
            params.put("grant_type", "refresh_token");
            UrlEncodedContent content = new UrlEncodedContent(params);
            HttpRequestFactory requestFactory = HttpHolder.transport.createRequestFactory();
            HttpRequest httpRequest = requestFactory.buildPostRequest(new GenericUrl(OneDriveEndpoints.login() + "/token"), content);
            HttpResponse response = httpRequest.execute();
            try {
                final String json_ = response.parseAsString();
                // The "TokenResponse" tag matches TokenResponse.getTag, so that class's PACKER
                // builds the result; acquired_on falls back to the new object's creation time when
                // the body lacks it.
                Object parsedJSON = JsonMapper.fromJson(json_, "TokenResponse");
                return (TokenResponse) parsedJSON;
            } finally {
                // Runs on both success and parse failure, releasing the connection before any
                // exception reaches the outer catch.
                response.disconnect();
            }
        } catch (Exception e) {
            // Network errors, error statuses thrown by HttpRequest.execute, parse errors and a
            // failed cast all end here, so callers must handle a null result.
            Logs.error(this, e);
            return null;
        }
    }

}

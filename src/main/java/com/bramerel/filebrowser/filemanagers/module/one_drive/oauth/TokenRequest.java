/*
 * Redeems an authorization code for a TokenResponse by POSTing a form-encoded body to the login
 * endpoint's /token path, and can be stored and restored as JSON through PACKER under the tag
 * "TokenRequest". Callers set code and redirect_uri before calling execute, while grant_type
 * defaults to AUTHORIZATION_CODE. Any network, status or parse failure is logged and yields null
 * instead of an exception.
 */
package com.bramerel.filebrowser.filemanagers.module.one_drive.oauth;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.bramerel.filebrowser.filemanagers.json.JsonMapper;
import com.bramerel.filebrowser.filemanagers.module.one_drive.OneDriveEndpoints;
import com.bramerel.filebrowser.filemanagers.json.JsonObject;
import com.bramerel.filebrowser.filemanagers.json.JsonPacker;
import com.bramerel.filebrowser.filemanagers.json.JsonSerializable;
import com.bramerel.filebrowser.filemanagers.util.HttpHolder;

import java.util.HashMap;
import java.util.Map;

import unnamed.Logs;

public class TokenRequest implements JsonSerializable{

    public String code = null;

    public String redirect_uri = null;

    /**
     * Its toString value is what goes out as the grant_type form field.
     */
    public GrantType grant_type = GrantType.AUTHORIZATION_CODE;

    /**
     * Executes a request to generate a token.
     *
     * @return The new token response
     */
    public TokenResponse execute() {
        try {
            Map<String, String> params = new HashMap<>(5);
            params.put("client_id", "YOUR_CLIENT_ID");
            params.put("code", code);
            params.put("redirect_uri", redirect_uri);
            params.put("grant_type", grant_type.toString());
            params.put("client_secret", "YOUR_CLIENT_SECRET");
            UrlEncodedContent content = new UrlEncodedContent(params);

            HttpRequestFactory requestFactory = HttpHolder.transport.createRequestFactory();
            HttpRequest httpRequest = requestFactory.buildPostRequest(new GenericUrl(OneDriveEndpoints.login() + "/token"), content);
            HttpResponse response = httpRequest.execute();
            try {
                // The body is parsed by tag into a TokenResponse, whose acquired_on defaults to
                // the time of parsing when the server omits it.
                Object parsedJSON = JsonMapper.fromJson(response.parseAsString(), "TokenResponse");
                return (TokenResponse) parsedJSON;
            } finally {
                // Runs whether parsing succeeds or throws, so the connection is released before
                // the outer catch handles the error.
                response.disconnect();
            }
        } catch (Exception e) {
            Logs.error(this, e);
            // Callers cannot tell a network failure from a rejected code, because both end here as
            // null.
            return null;
        }
    }

    @Override
    public String getTag() {
        return "TokenRequest";
    }

    public static final JsonPacker<TokenRequest> PACKER = new JsonPacker<TokenRequest>() {
        @Override
        public JsonObject pack(TokenRequest object) {
            final JsonObject json = new JsonObject();
            json.put("code", object.code);
            json.put("redirect_uri", object.redirect_uri);
            // The enum value itself is stored, and unpack casts the retrieved value back to
            // GrantType.
            json.put("grant_type", object.grant_type);
            return json;
        }

        @Override
        public TokenRequest unpack(JsonObject json) {
            final TokenRequest object = new TokenRequest();
            // Each get falls back to the fresh object's field, so absent keys leave code and
            // redirect_uri null and grant_type AUTHORIZATION_CODE.
            object.code = json.get("code", object.code);
            object.redirect_uri = json.get("redirect_uri", object.redirect_uri);
            object.grant_type = (GrantType) json.get("grant_type", object.grant_type);
            return object;
        }
    };
}

package com.bramerel.filebrowser.filemanagers.module.one_drive.oauth;

import com.bramerel.filebrowser.filemanagers.json.JsonObject;
import com.bramerel.filebrowser.filemanagers.json.JsonPacker;
import com.bramerel.filebrowser.filemanagers.json.JsonSerializable;

/**
 * Token payload from the token endpoint. acquired_on is stamped locally when the object is built,
 * and unpacking a stored token replaces it with the saved value.
 */
public class TokenResponse implements JsonSerializable{

    /**
     * The access token.
     */
    public String access_token = null;

    public String authentication_token = null;

    /**
     * The authorization code from the auth request
     */
    public String code = null;

    /**
     * The time left (in seconds) before the token expires.
     * The time of acquisition plus expires_in gives you the expiry time.
     */
    public Long expires_in = null;

    /**
     * The refresh token to use to get a new access token when the current one expires.
     */
    public String refresh_token = null;

    /**
     * The scopes that this token is valid for.
     */
    public String scope = null;

    /**
     * A state request to use.
     */
    public String state = null;

    /**
     * The token type.
     */
    public String token_type = null;
    /**
     * Time of acquisition, in seconds
     */
    public long acquired_on = System.currentTimeMillis() / 1000;

    /**
     * True once the clock is within 100 seconds of expiry. Example: acquired_on 1000 and
     * expires_in 3600 give a threshold of 4500, so this returns true from second 4501 on.
     * expires_in must be non-null here because it is unboxed.
     */
    public static boolean shouldRefresh(TokenResponse token) {
        long currentTime = System.currentTimeMillis() / 1000;
        return currentTime - (token.acquired_on + token.expires_in - 100) > 0;
    }

    @Override
    public String getTag() {
        return "TokenResponse";
    }

    public static final JsonPacker<TokenResponse> PACKER = new JsonPacker<TokenResponse>() {
        @Override
        public JsonObject pack(TokenResponse object) {
            final JsonObject json = new JsonObject();
            json.put("access_token", object.access_token);
            json.put("authentication_token", object.authentication_token);
            json.put("code", object.code);
            json.put("expires_in", object.expires_in);
            json.put("refresh_token", object.refresh_token);
            json.put("scope", object.scope);
            json.put("state", object.state);
            json.put("token_type", object.token_type);
            json.put("acquired_on", object.acquired_on);
            return json;
        }

        @Override
        public TokenResponse unpack(JsonObject json) {
            final TokenResponse object = new TokenResponse();
            object.access_token = json.get("access_token", object.access_token);
            object.authentication_token = json.get("authentication_token", object.authentication_token);
            object.code = json.get("code", object.code);
            // A missing expires_in becomes 0 rather than null. shouldRefresh then treats the token
            // as already due.
            object.expires_in = json.get("expires_in", 0L);
            object.refresh_token = json.get("refresh_token", object.refresh_token);
            object.scope = json.get("scope", object.scope);
            object.state = json.get("state", object.state);
            object.token_type = json.get("token_type", object.token_type);
            // A missing acquired_on keeps the construction time, which is the moment of unpacking.
            object.acquired_on = json.get("acquired_on", object.acquired_on);
            return object;
        }
    };
}

/*
 * Holds the authorization code returned by the OAuth authorize step and converts it to and from a
 * JsonObject through the static PACKER, keyed by the tag "AuthorizeResponse".
 */
package com.bramerel.filebrowser.filemanagers.module.one_drive.oauth;

import com.bramerel.filebrowser.filemanagers.json.JsonObject;
import com.bramerel.filebrowser.filemanagers.json.JsonPacker;
import com.bramerel.filebrowser.filemanagers.json.JsonSerializable;

public class AuthorizeResponse implements JsonSerializable{
    public final String code;

    public AuthorizeResponse(String code) {
        this.code = code;
    }

    @Override
    public String getTag() {
        return "AuthorizeResponse";
    }

    public static final JsonPacker<AuthorizeResponse> PACKER = new JsonPacker<AuthorizeResponse>() {
        @Override
        public JsonObject pack(AuthorizeResponse object) {
            final JsonObject json = new JsonObject();
            json.put("code", object.code);
            return json;
        }

        @Override
        public AuthorizeResponse unpack(JsonObject json) {
            // A JSON object without a "code" key unpacks to an empty string, not null.
            return new AuthorizeResponse(json.get("code", ""));
        }
    };
}

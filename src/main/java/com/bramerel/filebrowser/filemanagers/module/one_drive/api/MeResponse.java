package com.bramerel.filebrowser.filemanagers.module.one_drive.api;

import com.bramerel.filebrowser.filemanagers.json.JsonObject;
import com.bramerel.filebrowser.filemanagers.json.JsonPacker;
import com.bramerel.filebrowser.filemanagers.json.JsonSerializable;

/**
 * The signed-in user: its id keys the account, its display name labels the shortcut.
 */
public class MeResponse implements JsonSerializable {
    public String id;
    public String name;

    @Override
    public String getTag() {
        return "MeResponse";
    }

    public static final JsonPacker<MeResponse> PACKER = new JsonPacker<MeResponse>() {
        @Override
        public JsonObject pack(MeResponse object) {
            final JsonObject json = new JsonObject();
            json.put("id", object.id);
            json.put("displayName", object.name);
            return json;
        }

        @Override
        public MeResponse unpack(JsonObject json) {
            final MeResponse object = new MeResponse();
            object.id = json.get("id", object.id);
            object.name = json.get("displayName", object.name);
            return object;
        }
    };
}

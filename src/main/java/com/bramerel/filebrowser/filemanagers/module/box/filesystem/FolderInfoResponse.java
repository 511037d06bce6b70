/*
 * JSON model for a Box folder, with the same keys as FileInfoResponse minus sha1. PACKER converts
 * it to and from JsonObject, and getTag reports "box.FolderInfoResponse". Missing keys leave
 * fields null, except size, which unpack sets to 0.
 */
package com.bramerel.filebrowser.filemanagers.module.box.filesystem;

import com.bramerel.filebrowser.filemanagers.json.JsonObject;
import com.bramerel.filebrowser.filemanagers.json.JsonPacker;
import com.bramerel.filebrowser.filemanagers.json.JsonSerializable;

public class FolderInfoResponse implements JsonSerializable {
    public static final String TAG = "box.FolderInfoResponse";
    public static final JsonPacker<FolderInfoResponse> PACKER = new JsonPacker<FolderInfoResponse>() {
        @Override
        public JsonObject pack(FolderInfoResponse obj) {
            JsonObject json = new JsonObject();
            json.put("type", obj.type);
            json.put("id", obj.id);
            json.put("name", obj.name);
            json.put("size", obj.size);
            json.put("created_at", obj.createdAt);
            json.put("modified_at", obj.modifiedAt);
            return json;
        }

        @Override
        public FolderInfoResponse unpack(JsonObject json) {
            FolderInfoResponse obj = new FolderInfoResponse();
            // The defaults are the fields' still-null values, so absent keys stay null.
            obj.type = json.get("type", obj.type);
            obj.id = json.get("id", obj.id);
            obj.name = json.get("name", obj.name);
            // Unlike the other fields, size falls back to 0 rather than null.
            obj.size = json.get("size", Long.valueOf(0L)).longValue();
            obj.createdAt = json.get("created_at", obj.createdAt);
            obj.modifiedAt = json.get("modified_at", obj.modifiedAt);
            return obj;
        }
    };
    @Override
    public String getTag() {
        return TAG;
    }

    public String type;
    public String id;
    public String name;
    /**
     * A boxed Long that is never null after unpack, though a newly constructed instance holds null
     * until it is set.
     */
    public Long size;
    public String createdAt;
    public String modifiedAt;
}

/*
 * JSON model of one Box item, file or folder. PACKER maps Box's snake_case keys, such as
 * modified_at, onto the camelCase fields. BoxApi uses it for single-item replies and, through
 * ChildInfoResponse, for each listing entry. fillFileInfo reads its type, name, size and
 * modifiedAt.
 */
package com.bramerel.filebrowser.filemanagers.module.box.filesystem;

import com.bramerel.filebrowser.filemanagers.json.JsonObject;
import com.bramerel.filebrowser.filemanagers.json.JsonPacker;
import com.bramerel.filebrowser.filemanagers.json.JsonSerializable;

public class FileInfoResponse implements JsonSerializable {


    public static final JsonPacker<FileInfoResponse> PACKER = new JsonPacker<FileInfoResponse>() {
        @Override
        public JsonObject pack(FileInfoResponse obj) {
            JsonObject json = new JsonObject();
            json.put("type", obj.type);
            json.put("id", obj.id);
            json.put("sha1", obj.sha1);
            json.put("name", obj.name);
            json.put("size", obj.size);
            json.put("created_at", obj.createdAt);
            json.put("modified_at", obj.modifiedAt);
            return json;
        }

        @Override
        public FileInfoResponse unpack(JsonObject json) {
            FileInfoResponse obj = new FileInfoResponse();
            // Each get is given the field's current null as its default, so a missing key leaves
            // that field null.
            obj.type = json.get("type", obj.type);
            obj.id = json.get("id", obj.id);
            obj.sha1 = json.get("sha1", obj.sha1);
            obj.name = json.get("name", obj.name);
            // Only size gets a non-null default, so after unpack it is never null; a missing size
            // reads as 0.
            obj.size = json.get("size", Long.valueOf(0L)).longValue();
            obj.createdAt = json.get("created_at", obj.createdAt);
            obj.modifiedAt = json.get("modified_at", obj.modifiedAt);
            return obj;
        }
    };
    public static final String TAG = "box.FileInfoResponse";

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * The value "file" marks a file; fillFileInfo treats every other value as a folder.
     */
    public String type;
    public String id;
    public String sha1;
    public String name;
    public Long size;
    /**
     * Timestamps stay as raw server strings; of the two, fillFileInfo parses only modifiedAt.
     */
    public String createdAt;
    public String modifiedAt;

}

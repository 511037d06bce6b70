/*
 * JSON model for a Box folder listing, holding a list of FileInfoResponse entries. PACKER converts
 * it to and from JsonObject, and BoxApi selects it by passing TAG to JsonMapper.fromJson. Each
 * entry is delegated to FileInfoResponse's own mapping through JsonMapper, by tag in one direction
 * and by object in the other.
 */
package com.bramerel.filebrowser.filemanagers.module.box.filesystem;

import com.bramerel.filebrowser.filemanagers.json.JsonArray;
import com.bramerel.filebrowser.filemanagers.json.JsonException;
import com.bramerel.filebrowser.filemanagers.json.JsonMapper;
import com.bramerel.filebrowser.filemanagers.json.JsonObject;
import com.bramerel.filebrowser.filemanagers.json.JsonPacker;
import com.bramerel.filebrowser.filemanagers.json.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

public class ChildInfoResponse implements JsonSerializable {
    public static final JsonPacker<ChildInfoResponse> PACKER = new JsonPacker<ChildInfoResponse>() {
        @Override
        public JsonObject pack(ChildInfoResponse obj) {
            JsonObject json = new JsonObject();
            JsonArray array = new JsonArray();
            for (FileInfoResponse fileInfo : obj.entries) {
                array.add(JsonMapper.toJson(fileInfo));
            }
            // total_count is written as the current list size, not kept from the server; unpack
            // never reads it back.
            json.put("total_count", obj.entries.size());
            json.put("entries", array);
            return json;
        }

        @Override
        public ChildInfoResponse unpack(JsonObject json) throws JsonException {
            ChildInfoResponse obj = new ChildInfoResponse();
            // A missing "entries" key gives an empty list, and a missing element at any index
            // becomes an empty JsonObject before it is mapped.
            JsonArray array = json.get("entries", new JsonArray());
            obj.entries = new ArrayList<FileInfoResponse>();
            for (int i = 0; i < array.size(); ++i) {
                JsonObject item = array.get(i, new JsonObject());
                obj.entries.add((FileInfoResponse) JsonMapper.fromJson(item, FileInfoResponse.TAG));
            }
            return obj;
        }
    };
    public static final String TAG = "box.ChildInfoResponse";
    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * unpack sets this to a new list; pack iterates it, so it must be non-null before packing.
     */
    public List<FileInfoResponse> entries;

}

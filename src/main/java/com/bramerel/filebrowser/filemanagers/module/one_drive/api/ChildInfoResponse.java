package com.bramerel.filebrowser.filemanagers.module.one_drive.api;

import com.bramerel.filebrowser.filemanagers.json.JsonArray;
import com.bramerel.filebrowser.filemanagers.json.JsonException;
import com.bramerel.filebrowser.filemanagers.json.JsonObject;
import com.bramerel.filebrowser.filemanagers.json.JsonPacker;
import com.bramerel.filebrowser.filemanagers.json.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * The children of a folder, read from the "value" array of the listing.
 */
public class ChildInfoResponse implements JsonSerializable {
    public List<FileInfoResponse> children = new ArrayList<>();

    @Override
    public String getTag() {
        return "ChildInfoResponse";
    }

    public static final JsonPacker<ChildInfoResponse> PACKER = new JsonPacker<ChildInfoResponse>() {
        @Override
        public JsonObject pack(ChildInfoResponse object) {
            JsonArray array = new JsonArray();
            for (FileInfoResponse child : object.children) {
                array.add(FileInfoResponse.PACKER.pack(child));
            }
            return new JsonObject().put("value", array);
        }

        @Override
        public ChildInfoResponse unpack(JsonObject json) throws JsonException {
            final ChildInfoResponse object = new ChildInfoResponse();
            JsonArray array = json.optArray("value", new JsonArray());
            for (int i = 0; i < array.size(); i++) {
                object.children.add(FileInfoResponse.PACKER.unpack(array.optObject(i, new JsonObject())));
            }
            return object;
        }
    };
}

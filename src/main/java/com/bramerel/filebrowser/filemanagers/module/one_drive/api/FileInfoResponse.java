package com.bramerel.filebrowser.filemanagers.module.one_drive.api;

import com.bramerel.filebrowser.filemanagers.json.JsonObject;
import com.bramerel.filebrowser.filemanagers.json.JsonPacker;
import com.bramerel.filebrowser.filemanagers.json.JsonSerializable;

/**
 * One drive item. folder is true when the item has a "folder" facet; parentPath is the parent's
 * path below the drive root ("" for the root's children).
 */
public class FileInfoResponse implements JsonSerializable {
    public String id;
    public String name;
    public long size;
    public String lastModifiedDateTime;
    public String mimeType;
    public boolean folder;
    public String parentId;
    public String parentPath;

    @Override
    public String getTag() {
        return "FileInfoResponse";
    }

    public static final JsonPacker<FileInfoResponse> PACKER = new JsonPacker<FileInfoResponse>() {
        @Override
        public JsonObject pack(FileInfoResponse object) {
            final JsonObject json = new JsonObject();
            json.put("id", object.id);
            json.put("name", object.name);
            json.put("size", object.size);
            json.put("lastModifiedDateTime", object.lastModifiedDateTime);
            if (object.mimeType != null) {
                json.put("file", new JsonObject().put("mimeType", object.mimeType));
            }
            if (object.folder) {
                json.put("folder", new JsonObject());
            }
            json.put("parentReference", new JsonObject().put("id", object.parentId)
                    .put("path", object.parentPath == null ? null : "/drive/root:" + object.parentPath));
            return json;
        }

        @Override
        public FileInfoResponse unpack(JsonObject json) {
            final FileInfoResponse object = new FileInfoResponse();
            object.id = json.get("id", object.id);
            object.name = json.get("name", object.name);
            object.size = json.get("size", 0L);
            object.lastModifiedDateTime = json.get("lastModifiedDateTime", object.lastModifiedDateTime);
            object.mimeType = json.optObject("file", new JsonObject()).optString("mimeType", null);
            object.folder = json.optObject("folder", null) != null;
            JsonObject parent = json.optObject("parentReference", new JsonObject());
            object.parentId = parent.optString("id", null);
            // "/drive/root:/a/b" gives "/a/b"; the root itself has no parent path
            String path = parent.optString("path", null);
            object.parentPath = path == null ? null : path.substring(path.indexOf(':') + 1);
            return object;
        }
    };
}

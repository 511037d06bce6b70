package com.bramerel.filebrowser.filemanagers.json;

/**
 * An object that JsonMapper can pack. The class holds a static {@code PACKER} field, and the tag
 * names the type inside the JSON.
 */
public interface JsonSerializable {
    String getTag();
}

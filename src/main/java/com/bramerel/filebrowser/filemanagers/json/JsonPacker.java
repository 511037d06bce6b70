package com.bramerel.filebrowser.filemanagers.json;

/**
 * Converts one JsonSerializable type to and from a JsonObject. pack and unpack must use the same
 * keys.
 */
public interface JsonPacker<T extends JsonSerializable> {

    JsonObject pack(T value);

    T unpack(JsonObject json) throws JsonException;
}

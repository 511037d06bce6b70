package com.bramerel.filebrowser.filemanagers.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JSON array over org.json. Elements are converted like the values of a JsonObject.
 */
public class JsonArray {
    final JSONArray array;

    public JsonArray() {
        this(new JSONArray());
    }

    JsonArray(JSONArray array) {
        this.array = array;
    }

    public JsonArray add(Object value) {
        array.put(JsonObject.wrap(value));
        return this;
    }

    public int size() {
        return array.length();
    }

    /**
     * The element at index converted to the type of defaultValue, or defaultValue when the index
     * is out of range, the element is null or it does not convert.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(int index, T defaultValue) {
        return (T) JsonObject.convert(array.opt(index), defaultValue);
    }

    public JsonObject optObject(int index, JsonObject defaultValue) {
        Object raw = array.opt(index);
        return raw instanceof JSONObject ? new JsonObject((JSONObject) raw) : defaultValue;
    }

    @Override
    public String toString() {
        return array.toString();
    }
}

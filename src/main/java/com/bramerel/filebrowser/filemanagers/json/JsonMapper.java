/*
 * Converts JsonSerializable objects to JsonObjects and back with the JsonPacker held in each
 * class's public static PACKER field. toJson packs the value, caches its packer under the value's
 * tag and writes that tag into the JSON. fromJson reads the tag, or takes one given by the caller,
 * then uses the cached packer or else loads the class named for the tag in a fixed table. The
 * cache is shared by all threads, so a tag that toJson has seen serves later reads.
 */
package com.bramerel.filebrowser.filemanagers.json;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Packs JsonSerializable objects with the static PACKER field of their class. toJson stores the
 * object's tag under TAG_KEY, so fromJson can find the packer again; JSON from a server names the
 * tag explicitly.
 */
public final class JsonMapper {

    /** Key of the tag that toJson adds to every packed object. */
    static final String TAG_KEY = "@tag";

    /** Classes of the tags that may be read before any object of them was packed. */
    private static final Map<String, String> TAG_CLASSES = new HashMap<>();

    static {
        TAG_CLASSES.put("UriSet", "com.bramerel.filebrowser.filemanagers.json.UriSet");
        TAG_CLASSES.put("DirOptions", "com.bramerel.filebrowser.filemanagers.gui.filepanel.DirOptions");
        TAG_CLASSES.put("Search", "com.bramerel.filebrowser.filemanagers.search.Search");
        TAG_CLASSES.put("SearchParams", "com.bramerel.filebrowser.filemanagers.search.SearchParams");
        TAG_CLASSES.put("FileInfoFilter", "com.bramerel.filebrowser.filemanagers.search.FileInfoFilter");
        TAG_CLASSES.put("ImageFileOptions",
                "com.bramerel.filebrowser.filemanagers.tools.image.ImageViewerActivity$ImageFileOptions");
        TAG_CLASSES.put("TokenRequest", "com.bramerel.filebrowser.filemanagers.module.one_drive.oauth.TokenRequest");
        TAG_CLASSES.put("TokenResponse", "com.bramerel.filebrowser.filemanagers.module.one_drive.oauth.TokenResponse");
        TAG_CLASSES.put("AuthorizeResponse",
                "com.bramerel.filebrowser.filemanagers.module.one_drive.oauth.AuthorizeResponse");
        TAG_CLASSES.put("MeResponse", "com.bramerel.filebrowser.filemanagers.module.one_drive.api.MeResponse");
        TAG_CLASSES.put("FileInfoResponse", "com.bramerel.filebrowser.filemanagers.module.one_drive.api.FileInfoResponse");
        TAG_CLASSES.put("ChildInfoResponse", "com.bramerel.filebrowser.filemanagers.module.one_drive.api.ChildInfoResponse");
        TAG_CLASSES.put("box.FileInfoResponse", "com.bramerel.filebrowser.filemanagers.module.box.filesystem.FileInfoResponse");
        TAG_CLASSES.put("box.FolderInfoResponse",
                "com.bramerel.filebrowser.filemanagers.module.box.filesystem.FolderInfoResponse");
        TAG_CLASSES.put("box.ChildInfoResponse",
                "com.bramerel.filebrowser.filemanagers.module.box.filesystem.ChildInfoResponse");
    }

    /**
     * A concurrent map, so calls from several threads may fill and read it at the same time.
     */
    private static final Map<String, JsonPacker<?>> packers = new ConcurrentHashMap<>();

    private JsonMapper() {
        throw new UnsupportedOperationException();
    }

    @SuppressWarnings("unchecked")
    public static JsonObject toJson(JsonSerializable value) {
        final JsonPacker<JsonSerializable> packer;
        try {
            // A class without a usable PACKER cannot be packed at all, so the checked
            // JsonException is rethrown as an unchecked IllegalArgumentException.
            packer = (JsonPacker<JsonSerializable>) packerOf(value.getClass());
        } catch (JsonException e) {
            throw new IllegalArgumentException(e);
        }
        // Caching before packing lets a later fromJson with this tag find the packer even when the
        // tag is missing from TAG_CLASSES.
        packers.put(value.getTag(), packer);
        final JsonObject json = packer.pack(value);
        // The tag is written after packing, so it replaces any value the packer itself put under
        // TAG_KEY.
        json.put(TAG_KEY, value.getTag());
        return json;
    }

    /** Maps JSON text that toJson wrote, finding the type by its stored tag. */
    public static JsonSerializable fromJson(String text) throws JsonException {
        return fromJson(parse(text));
    }

    public static JsonSerializable fromJson(String text, String tag) throws JsonException {
        return fromJson(parse(text), tag);
    }

    public static JsonSerializable fromJson(JsonObject json) throws JsonException {
        final String tag = json.optString(TAG_KEY, null);
        // JSON without the tag key, such as a server reply, has to go through the overload that
        // takes the tag.
        if (tag == null) {
            throw new JsonException("No " + TAG_KEY + " in " + json);
        }
        return fromJson(json, tag);
    }

    public static JsonSerializable fromJson(JsonObject json, String tag) throws JsonException {
        JsonPacker<?> packer = packers.get(tag);
        if (packer == null) {
            final String className = TAG_CLASSES.get(tag);
            if (className == null) {
                throw new JsonException("Unknown tag " + tag);
            }
            try {
                // For the tag "Search", for example, this loads the class the table names for it
                // and reads that class's PACKER.
                packer = packerOf(Class.forName(className));
            } catch (ClassNotFoundException e) {
                throw new JsonException("No class for tag " + tag, e);
            }
            // Only a packer that was found gets cached, so a failing tag is looked up again on
            // every call.
            packers.put(tag, packer);
        }
        return packer.unpack(json);
    }

    /** Maps with the packer of the given class, for values read with a default of that class. */
    static JsonSerializable fromJson(JsonObject json, Class<? extends JsonSerializable> type) throws JsonException {
        return packerOf(type).unpack(json);
    }

    private static JsonObject parse(String text) throws JsonException {
        if (text == null) {
            throw new JsonException("No JSON text");
        }
        try {
            return new JsonObject(new JSONObject(text));
        } catch (JSONException e) {
            throw new JsonException("Malformed JSON: " + text, e);
        }
    }

    private static JsonPacker<?> packerOf(Class<?> type) throws JsonException {
        try {
            // getField sees only public fields, inherited ones included, and get(null) reads the
            // field as a static field.
            final Field field = type.getField("PACKER");
            return (JsonPacker<?>) field.get(null);
        } catch (NoSuchFieldException | IllegalAccessException | ClassCastException e) {
            throw new JsonException("No PACKER in " + type.getName(), e);
        }
    }
}

/*
 * Wraps an org.json JSONObject so callers store and read values without handling JSONException.
 * put sends each value through wrap, which turns JsonSerializable values into JsonMapper output,
 * enums into their names and unknown types into their toString text. get sends the stored value
 * through convert, which takes the target type from the default it is given. Parse and put rethrow
 * errors as IllegalArgumentException, while reads fall back to the default.
 */
package com.bramerel.filebrowser.filemanagers.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object over org.json. put packs nested JsonSerializable values with JsonMapper, and get
 * converts a stored value to the type of the default it is given.
 */
public class JsonObject {
    /**
     * Package-private so code in this package, as wrap does with JsonMapper output, reads it
     * directly; the wrapping constructor stores the reference, so wrappers share data rather than
     * copy it.
     */
    final JSONObject json;

    public JsonObject() {
        this(new JSONObject());
    }

    JsonObject(JSONObject json) {
        this.json = json;
    }

    /**
     * Parses JSON object text. Malformed text throws IllegalArgumentException.
     */
    public static JsonObject parse(String text) {
        try {
            return new JsonObject(new JSONObject(text));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A null value removes the key.
     */
    public JsonObject put(String key, Object value) {
        try {
            // Wrappers are unwrapped first; a non-finite double such as NaN is rejected by
            // org.json and surfaces as IllegalArgumentException.
            json.put(key, wrap(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public JsonObject putEnum(String key, Enum<?> value) {
        // The enum's name is stored, which is the form getEnum reads back with Enum.valueOf.
        return put(key, value);
    }

    /**
     * The value under key converted to the type of defaultValue. A missing or null value, or one
     * that does not convert, gives defaultValue.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        // opt gives null for a missing key; with a null default convert may hand back the raw
        // value, so the unchecked cast only matches T when a default is given, e.g. get("n", 0) on
        // "7" gives 7.
        return (T) convert(json.opt(key), defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // Boxing takes convert's Boolean branch: text "TRUE" gives true, while a stored number
        // such as 1 gives false.
        return get(key, defaultValue);
    }

    public <E extends Enum<E>> E getEnum(String key, E defaultValue) {
        // A stored name that is not one of the constants, e.g. "XYZ", makes Enum.valueOf throw,
        // and the default is returned.
        return get(key, defaultValue);
    }

    public String optString(String key, String defaultValue) {
        Object raw = json.opt(key);
        // Unlike get with a String default, a nested object or array is returned as its JSON text
        // here, and JSON null counts as missing.
        return raw == null || raw == JSONObject.NULL ? defaultValue : raw.toString();
    }

    public JsonObject optObject(String key, JsonObject defaultValue) {
        Object raw = json.opt(key);
        // The wrapper shares the nested JSONObject, so puts through it change this object too.
        return raw instanceof JSONObject ? new JsonObject((JSONObject) raw) : defaultValue;
    }

    public JsonArray optArray(String key, JsonArray defaultValue) {
        Object raw = json.opt(key);
        return raw instanceof JSONArray ? new JsonArray((JSONArray) raw) : defaultValue;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    /** The org.json form of a value for put and JsonArray.add. */
    static Object wrap(Object value) {
        // Serializable values are tested first, so a collection such as UriSet is packed with its
        // tag instead of falling to toString text.
        if (value instanceof JsonSerializable) {
            return JsonMapper.toJson((JsonSerializable) value).json;
        } else if (value instanceof JsonObject) {
            return ((JsonObject) value).json;
        } else if (value instanceof JsonArray) {
            return ((JsonArray) value).array;
        } else if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        } else if (value instanceof Number || value instanceof Boolean || value instanceof String || value == null) {
            return value;
        }
        return value.toString();
    }

    /**
     * Converts a raw org.json value to the type of defaultValue. Objects carrying a tag, or read
     * with a JsonSerializable default, are unpacked with JsonMapper.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object raw, Object defaultValue) {
        // Both a missing key and an explicit JSON null give the default.
        if (raw == null || raw == JSONObject.NULL) {
            return defaultValue;
        }
        try {
            if (raw instanceof JSONObject) {
                JsonObject object = new JsonObject((JSONObject) raw);
                if (defaultValue instanceof JsonSerializable) {
                    return JsonMapper.fromJson(object, (Class<? extends JsonSerializable>) defaultValue.getClass());
                }
                // With no default the tag picks the class to unpack; an untagged object comes back
                // as a plain JsonObject.
                if (defaultValue == null && object.json.has(JsonMapper.TAG_KEY)) {
                    return JsonMapper.fromJson(object);
                }
                // A default of another type, say a String, cannot take an object, so the default
                // itself is returned.
                return defaultValue == null || defaultValue instanceof JsonObject ? object : defaultValue;
            }
            if (raw instanceof JSONArray) {
                return defaultValue == null || defaultValue instanceof JsonArray
                        ? new JsonArray((JSONArray) raw) : defaultValue;
            }
            if (defaultValue == null) {
                return raw;
            }
            if (defaultValue instanceof String) {
                return raw.toString();
            }
            if (defaultValue instanceof Boolean) {
                return raw instanceof Boolean ? raw : Boolean.valueOf(raw.toString());
            }
            if (defaultValue instanceof Enum) {
                return Enum.valueOf(((Enum) defaultValue).getDeclaringClass(), raw.toString());
            }
            if (defaultValue instanceof Number) {
                // Text is parsed as a double first, so "12.7" read with an Integer default gives
                // 12, and non-numeric text throws and yields the default.
                Number number = raw instanceof Number ? (Number) raw : Double.valueOf(raw.toString());
                if (defaultValue instanceof Long) {
                    // Long text is parsed directly, so values above 2^53 keep every digit; "1.5"
                    // then fails Long.valueOf and gives the default.
                    return raw instanceof Number ? number.longValue() : Long.valueOf(raw.toString());
                } else if (defaultValue instanceof Integer) {
                    return number.intValue();
                } else if (defaultValue instanceof Float) {
                    return number.floatValue();
                }
                return number.doubleValue();
            }
            // Any other default type is kept only when the stored value already has that class.
            return defaultValue.getClass().isInstance(raw) ? raw : defaultValue;
        } catch (JsonException | RuntimeException e) {
            return defaultValue;
        }
    }
}

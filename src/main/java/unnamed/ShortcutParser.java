/*
 * Converts shortcuts to stored text and back. toText packs a shortcut's extras into JSON with
 * sorted keys and a type tag on every value. parse reads that JSON back into a Bundle, and create
 * builds the named class reflectively through its Bundle constructor. fromIntent passes an
 * Intent's extras straight to create. Every failure while reading is logged and gives null instead
 * of an exception.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Turns shortcuts into their stored text and back. The text is a JSON object holding the class
 * name and every extra with its type, so that the class's Bundle constructor gets the same extras.
 */
public final class ShortcutParser {

    private ShortcutParser() {
    }

    /**
     * Reads text written by SearchConfig.toString. Null when the text is empty, malformed or
     * names no shortcut class.
     */
    public static SearchConfig parse(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            // A missing "class" leads to null through create, while a missing "extras" object
            // throws JSONException and also ends in null.
            return create(json.optString("class", null), readBundle(json.getJSONObject("extras")));
        } catch (JSONException e) {
            Logs.error(ShortcutParser.class, e, "Unreadable shortcut: ", text);
            return null;
        }
    }

    /**
     * The shortcut an Intent from SearchConfig.toIntent carries, or null for any other Intent.
     */
    public static CloudAccount fromIntent(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || extras.getString(SearchConfig.EXTRA_CLASS) == null) {
            return null;
        }
        SearchConfig config = create(extras.getString(SearchConfig.EXTRA_CLASS), extras);
        // Shortcuts that are not CloudAccounts yield null here.
        return config instanceof CloudAccount ? (CloudAccount) config : null;
    }

    /** Builds the named class through its Bundle constructor; null when that fails. */
    static SearchConfig create(String className, Bundle extras) {
        if (className == null) {
            return null;
        }
        try {
            Class<?> type = Class.forName(className);
            // Only SearchConfig subclasses are built, whatever class the text names.
            if (!SearchConfig.class.isAssignableFrom(type)) {
                return null;
            }
            return (SearchConfig) type.getConstructor(Bundle.class).newInstance(extras);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Logs.error(ShortcutParser.class, e, "Cannot create shortcut ", className);
            return null;
        }
    }

    static String toText(SearchConfig config) {
        Bundle extras = config.packExtras();
        try {
            JSONObject json = new JSONObject();
            json.put("class", extras.getString(SearchConfig.EXTRA_CLASS));
            // The class name is stored at the top level, so it is taken out of the extras written
            // beside it.
            extras.remove(SearchConfig.EXTRA_CLASS);
            json.put("extras", writeBundle(extras));
            return json.toString();
        } catch (JSONException e) {
            // A failure here becomes an unchecked exception rather than a null text.
            throw new IllegalStateException(e);
        }
    }

    /** Keys in sorted order, so equal shortcuts give equal text. */
    private static JSONObject writeBundle(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        // Sorting the keys makes the text depend only on the contents, not on the Bundle's
        // iteration order.
        for (String key : new TreeSet<>(bundle.keySet())) {
            Object value = bundle.get(key);
            JSONObject entry = new JSONObject();
            if (value instanceof String) {
                // Each entry is an object holding a tag and a value, so the Integer 5 is written
                // as {"t":"I","v":5}.
                entry.put("t", "S").put("v", value);
            } else if (value instanceof Boolean) {
                entry.put("t", "B").put("v", value);
            } else if (value instanceof Integer) {
                entry.put("t", "I").put("v", value);
            } else if (value instanceof Long) {
                entry.put("t", "L").put("v", value);
            } else if (value instanceof long[]) {
                JSONArray array = new JSONArray();
                for (long l : (long[]) value) {
                    array.put(l);
                }
                entry.put("t", "AL").put("v", array);
            } else if (value instanceof ArrayList) {
                JSONArray array = new JSONArray();
                for (Object o : (ArrayList<?>) value) {
                    // Every element is written as text, so a list of any type is read back as an
                    // ArrayList of String.
                    array.put(String.valueOf(o));
                }
                entry.put("t", "ALS").put("v", array);
            } else if (value instanceof Bundle) {
                entry.put("t", "BU").put("v", writeBundle((Bundle) value));
            } else if (value != null) {
                // Other types are written through toString and come back as plain strings.
                entry.put("t", "S").put("v", value.toString());
            } else {
                // Null values are skipped, so their keys are absent after reading.
                continue;
            }
            json.put(key, entry);
        }
        return json;
    }

    private static Bundle readBundle(JSONObject json) throws JSONException {
        Bundle bundle = new Bundle();
        JSONArray keys = json.names();
        // names() returns null for an empty object, which the guard treats as zero keys.
        for (int i = 0; keys != null && i < keys.length(); i++) {
            String key = keys.getString(i);
            JSONObject entry = json.getJSONObject(key);
            String type = entry.getString("t");
            switch (type) {
                case "B":
                    bundle.putBoolean(key, entry.getBoolean("v"));
                    break;
                case "I":
                    // getInt also accepts numbers stored as text and converts them.
                    bundle.putInt(key, entry.getInt("v"));
                    break;
                case "L":
                    bundle.putLong(key, entry.getLong("v"));
                    break;
                case "AL": {
                    JSONArray array = entry.getJSONArray("v");
                    long[] longs = new long[array.length()];
                    for (int j = 0; j < longs.length; j++) {
                        longs[j] = array.getLong(j);
                    }
                    bundle.putLongArray(key, longs);
                    break;
                }
                case "ALS": {
                    JSONArray array = entry.getJSONArray("v");
                    ArrayList<String> strings = new ArrayList<>(array.length());
                    for (int j = 0; j < array.length(); j++) {
                        strings.add(array.getString(j));
                    }
                    bundle.putStringArrayList(key, strings);
                    break;
                }
                case "BU":
                    bundle.putBundle(key, readBundle(entry.getJSONObject("v")));
                    break;
                // Tag "S" and any unknown tag are read as strings.
                default:
                    bundle.putString(key, entry.getString("v"));
            }
        }
        return bundle;
    }
}

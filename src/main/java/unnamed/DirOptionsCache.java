/*
 * Keeps options in memory only, keyed by string, so they last for the life of the process.
 */
package unnamed;

import android.util.LruCache;

import com.bramerel.filebrowser.filemanagers.json.JsonSerializable;

/**
 * Per-location options kept in memory, keyed by uri or shortcut token.
 */
public final class DirOptionsCache {

    /**
     * No size function is given, so each entry counts as one: the 257th key evicts the least
     * recently used.
     */
    private static final LruCache<String, JsonSerializable> cache = new LruCache<>(256);

    private DirOptionsCache() {
    }

    public static JsonSerializable get(String key) {
        return cache.get(key);
    }

    public static void put(String key, JsonSerializable options) {
        cache.put(key, options);
    }

    public static void clear() {
        cache.evictAll();
    }
}

package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps objects that cannot go into a Bundle under a numeric key, such as a future handed to a
 * dialog. Keys start at 1, so 0 is never a stored key.
 */
public final class ObjectCache {

    private static final Map<Long, Object> objects = new HashMap<>();
    private static long lastKey;

    private ObjectCache() {
    }

    public static synchronized long put(Object object) {
        objects.put(++lastKey, object);
        return lastKey;
    }

    /**
     * Hands the object out once and forgets it; null for an unknown key.
     */
    public static synchronized Object get(long key) {
        return objects.remove(key);
    }
}

/*
 * Holds at most one value per class behind one lock; put replaces an earlier value, and get
 * returns null if there is none.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one value per class.
 */
public class Registry<T> {

    private final Map<Class<?>, T> entries = new HashMap<>();

    public synchronized void put(Class<?> type, T value) {
        entries.put(type, value);
    }

    public synchronized T get(Class<?> type) {
        return entries.get(type);
    }
}

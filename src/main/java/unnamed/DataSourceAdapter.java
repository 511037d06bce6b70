package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A source of state that notifies registered callbacks.
 */
public abstract class DataSourceAdapter {

    protected final List<ItemCallback> callbacks = new ArrayList<>();

    public void addListener(ItemCallback callback) {
        synchronized (callbacks) {
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void removeListener(ItemCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /**
     * A copy, so callbacks may unregister while being notified.
     */
    protected List<ItemCallback> getListeners() {
        synchronized (callbacks) {
            return new ArrayList<>(callbacks);
        }
    }
}

package unnamed;

/**
 * Formats the values of one TrafficStats by key; subclasses format their own keys and leave the
 * rest to format here.
 */
public class ValueFormatter<T extends TrafficStats> {
    protected final T stats;

    public ValueFormatter(T stats) {
        this.stats = stats;
    }

    /** The stored value of the key as it is, or null when none is stored. */
    public String format(int key) {
        return stats.getValue(key);
    }
}

package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Traffic counters by key (513 received bytes, 514 sent bytes, see TrafficFormatter).
 */
public class TrafficStats {
    private final Map<Integer, Object> values;

    public TrafficStats(Map<Integer, ?> values) {
        this.values = new HashMap<>(values);
    }

    /** The value of the key as a string, or null when none is stored. */
    public String getValue(int key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }
}

package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * A key and value that expire timeout (in the given unit) after they were made.
 */
public class TimedValue {
    public final String key;
    public final String value;
    /** System.currentTimeMillis() at which the value expires. */
    public final long expiresAt;

    public TimedValue(String key, String value, long timeout, TimeUnit parseUnit) {
        this.key = key;
        this.value = value;
        this.expiresAt = System.currentTimeMillis() + parseUnit.toMillis(timeout);
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }
}

/*
 * String key and value with a timeout, passed unchanged to TimedValue.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public class TimedEntry extends TimedValue {
    public TimedEntry(String key, String value, long timeout, TimeUnit parseUnit) {
        super(key, value, timeout, parseUnit);
    }
}

package unnamed;

import java.util.Arrays;

/**
 * Turns the parts of a log message into text.
 */
public final class Formatter {

    private Formatter() {
    }

    /**
     * Arrays show their elements, null shows as "null", anything else as its toString.
     */
    public static String format(Object obj) {
        if (obj instanceof Object[]) {
            return Arrays.deepToString((Object[]) obj);
        } else if (obj != null && obj.getClass().isArray()) {
            return Arrays.deepToString(new Object[] { obj }).replaceFirst("^\\[(.*)\\]$", "$1");
        }
        return String.valueOf(obj);
    }
}

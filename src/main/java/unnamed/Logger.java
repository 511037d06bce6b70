/*
 * Formats strings with Locale.US so number formatting does not depend on the device locale, and
 * stores a log-to-file flag.
 */
package unnamed;

import java.util.Locale;

public class Logger {

    public static String format(String s, Object... objects) {
        return String.format(Locale.US, s, objects);
    }

    private static boolean logToFile = false;

    public static void setLogToFile(boolean enabled) {
        logToFile = enabled;
        new StringBuilder().append("Log to file. ").append(enabled ? "enabled" : "disabled").toString();
    }
}

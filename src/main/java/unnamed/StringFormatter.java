/*
 * Formats strings with the US locale, so digits and separators don't follow the device locale.
 */
package unnamed;

import java.util.Locale;

public class StringFormatter {

  public static String format(String format, Object... args) {
    return String.format(Locale.US, format, args);
  }

}

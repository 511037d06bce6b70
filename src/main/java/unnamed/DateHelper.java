package unnamed;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The SDK's stored and reported time form: "yyyy-MM-dd HH:mm:ss.S" in UTC.
 */
public final class DateHelper {

    private DateHelper() {
    }

    private static DateFormat newFormat() {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** Null for no date. */
    public static String format(Date date) {
        return date == null ? null : newFormat().format(date);
    }

    /** Null for an empty or unparseable string. */
    public static Date parse(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return newFormat().parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}

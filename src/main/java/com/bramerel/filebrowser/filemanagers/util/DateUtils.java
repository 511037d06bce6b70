package com.bramerel.filebrowser.filemanagers.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date differences and formatting.
 */
public final class DateUtils {

    private DateUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Whole calendar units (Calendar.YEAR, MONTH, DATE, ...) from start to end, counted from the
     * start of each day, so a time yesterday is one DATE before any time today. An end before the
     * start gives 0.
     */
    public static int getDifference(long startMillis, long endMillis, int calendarField) {
        final Calendar start = startOfDay(startMillis);
        final Calendar end = startOfDay(endMillis);
        int count = 0;
        while (true) {
            final Calendar next = (Calendar) start.clone();
            next.add(calendarField, count + 1);
            if (next.after(end)) {
                return count;
            }
            count++;
        }
    }

    /** The date in the medium style of the locale, e.g. "Jan 12, 2024". */
    public static String formatDate(long millis, Locale locale) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(new Date(millis));
    }

    private static Calendar startOfDay(long millis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}

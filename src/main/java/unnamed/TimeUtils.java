package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Day arithmetic of the data usage engine. Day ids count whole UTC days since the epoch.
 */
final class TimeUtils {

    private static final long MILLIS_PER_DAY = 86400000L;

    private TimeUtils() {
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static int currentDayId() {
        return (int) (now() / MILLIS_PER_DAY);
    }

    /** Offset of the default time zone from UTC now, in minutes. */
    static int getTimeZoneId() {
        return TimeZone.getDefault().getOffset(now()) / 60000;
    }

    /** A copy of the date. */
    static Date toDate(Date date) {
        return new Date(date.getTime());
    }

    /** Local midnight that starts the date's day. */
    static Date toStartOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Number of calendar days the two dates span in the zone, counting both: 1 for the same day,
     * 2 for adjacent days.
     */
    static int dayDelta(Date first, Date second, TimeZone zone) {
        Calendar a = Calendar.getInstance(zone);
        a.setTime(first);
        Calendar b = Calendar.getInstance(zone);
        b.setTime(second);
        long dayA = (a.getTimeInMillis() + a.get(Calendar.ZONE_OFFSET) + a.get(Calendar.DST_OFFSET)) / MILLIS_PER_DAY;
        long dayB = (b.getTimeInMillis() + b.get(Calendar.ZONE_OFFSET) + b.get(Calendar.DST_OFFSET)) / MILLIS_PER_DAY;
        return (int) Math.abs(dayA - dayB) + 1;
    }

    /**
     * For an interval across one midnight: the current date when most of it lies after midnight,
     * else the last moment of the day before.
     */
    static Date resolveDate(Date current, Date last, Date fallback) {
        if (current == null || last == null) {
            return fallback;
        }
        Date midnight = toStartOfDay(current);
        long after = current.getTime() - midnight.getTime();
        long before = midnight.getTime() - last.getTime();
        return after >= before ? current : new Date(midnight.getTime() - 1);
    }
}

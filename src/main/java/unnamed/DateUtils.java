package unnamed;

/**
 * Utility class for general date related operation
 */
public class DateUtils {

    private static int[] DAYS_IN_MONTH = new int[]{
            31, 28, 31,
            30, 31, 30, 31,
            31, 30, 31, 30,
            31
    };

    /**
     * Checks if the given day, month, and year is a valid date or not
     *
     * @param year  Year component
     * @param month Month component
     * @param day   Day component
     * @return true if given day, month, and year is a valid date
     */
    public static boolean isValidDate(int year, int month, int day) {
        // Months are zero-based: 0 is January and 11 is December.
        if (year < 1 || year > 9999 || month < 0 || month > 11) {
            return false;
        }
        int daysInMonth = DAYS_IN_MONTH[month];

        // February
        if (month == 1) {
            // Gregorian rule: 2024 and 2000 are leap years, and 1900 is not.
            boolean isLeapYear = year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
            if (isLeapYear) {
                ++daysInMonth;
            }
        }

        return day >= 1 && day <= daysInMonth;
    }

    /**
     * Check if the given hour, minute, and second is a valid time
     *
     * @param hour   Hour component
     * @param minute Minute component
     * @param second Second component
     * @return true if given time is valid
     */
    public static boolean isValidTime(int hour, int minute, int second) {
        // A second of 60 is rejected, so leap seconds are not valid.
        return hour >= 0 && hour < 24 && minute >= 0 && minute < 60 && second >= 0 && second < 60;
    }
}

/*
 * Derives two public constants from ConsentManager.timeoutMillis, offset by 3 and 6.
 */
package unnamed;

public class Constants {
    private static final int BASE_VALUE = ConsentManager.timeoutMillis;
    /**
     * With a base of 10, NEXT_VALUE is 13 and LAST_VALUE is 16.
     */
    public static final int NEXT_VALUE = BASE_VALUE + 3;
    public static final int LAST_VALUE = NEXT_VALUE + 3;
}

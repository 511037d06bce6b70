/*
 * Static logging front end that forwards error, warn and wtf calls to a LogPriority level along
 * with the sender, an optional Throwable and the message objects. Overloads without a Throwable
 * pass a null one, and wtf maps to the ASSERT level. Every verbose, debug, info, v and trace
 * overload has an empty body, so nothing at those levels is recorded, though callers still
 * evaluate the arguments they pass.
 */
package unnamed;

/**
 * Static logging helpers. The verbose, debug and info variants do nothing.
 */
public final class Logs {

    /**
     * Packs the loose message objects into the varargs array the level's log method takes; with no
     * messages it gets an empty array.
     */
    private static void log(LogPriority level, Object sender, Throwable throwable, Object... messages) {
        level.log(sender, throwable, messages);
    }

    public static void error(Object sender, Object obj1) {
        // The null literal selects the Throwable overload, because Throwable is more specific than
        // Object, so obj1 is logged with no throwable rather than shifted into a second message
        // slot.
        error(sender, null, obj1);
    }

    public static void warn(Object sender, Throwable throwable, Object obj1, Object obj2) {
        log(LogPriority.WARN, sender, throwable, obj1, obj2);
    }

    public static void warn(Object sender, Object obj1, Object obj2, Object obj3) {
        // Same null-literal rule: this lands in the five-parameter Throwable overload, not in a
        // message slot.
        warn(sender, null, obj1, obj2, obj3);
    }

    public static void warn(Object sender, Object obj1) {
        // Resolves to warn(Object, Throwable, Object) rather than warn(Object, Object, Object).
        warn(sender, null, obj1);
    }

    public static void wtf(Object sender, Object obj1) {
        // Routed to the ASSERT level with no throwable.
        wtf(sender, null, obj1);
    }

    public static void error(Object sender, Throwable throwable, Object obj1, Object obj2, Object obj3) {
        log(LogPriority.ERROR, sender, throwable, obj1, obj2, obj3);
    }

    public static void error(Object sender, Object obj1, Object obj2) {
        // Picks the four-parameter Throwable overload over error(Object, Object, Object, Object).
        error(sender, null, obj1, obj2);
    }

    public static void warn(Object sender, Throwable throwable, Object obj1, Object obj2, Object obj3) {
        log(LogPriority.WARN, sender, throwable, obj1, obj2, obj3);
    }

    public static void warn(Object sender, Throwable throwable, Object obj1) {
        log(LogPriority.WARN, sender, throwable, obj1);
    }

    public static void warn(Object sender, Object obj1, Object obj2) {
        // Picks warn(Object, Throwable, Object, Object) over the all-Object overload with the same
        // parameter count.
        warn(sender, null, obj1, obj2);
    }

    public static void error(Object sender, Throwable throwable, Object obj1, Object obj2, Object obj3, Object obj4) {
        log(LogPriority.ERROR, sender, throwable, obj1, obj2, obj3, obj4);
    }

    public static void error(Object sender, Object obj1, Object obj2, Object obj3) {
        // Resolves to the Throwable overload with three messages, not to error with four Object
        // messages.
        error(sender, null, obj1, obj2, obj3);
    }

    public static void warn(Object sender, Throwable throwable) {
        // Calls the level directly with an empty message array, which has the same effect as going
        // through log with no messages.
        LogPriority.WARN.log(sender, throwable, new Object[0]);
    }

    public static void wtf(Object sender, Throwable throwable, Object obj1) {
        log(LogPriority.ASSERT, sender, throwable, obj1);
    }

    public static void error(Object sender, Object obj1, Object obj2, Object obj3, Object obj4) {
        // Only one six-parameter error overload exists, so the null becomes its throwable.
        error(sender, null, obj1, obj2, obj3, obj4);
    }

    public static void wtf(Object sender, Throwable throwable) {
        LogPriority.ASSERT.log(sender, throwable, new Object[0]);
    }

    public static void error(Object sender, Throwable throwable) {
        // No messages are passed, so only the throwable and sender reach the level.
        log(LogPriority.ERROR, sender, throwable);
    }

    public static void error(Object sender, Throwable throwable, Object obj1) {
        log(LogPriority.ERROR, sender, throwable, obj1);
    }

    public static void error(Object sender, Throwable throwable, Object obj1, Object obj2) {
        log(LogPriority.ERROR, sender, throwable, obj1, obj2);
    }

    /**
     * Empty body: verbose output is discarded, but any string building in the caller's arguments
     * still runs.
     */
    public static void verbose(Object sender, Object obj1) {
    }

    public static void verbose(Object sender, Object obj1, Object obj2) {
    }

    public static void verbose(Object sender, Object obj1, Object obj2, Object obj3) {
    }

    public static void verbose(Object sender, Object obj1, Object obj2, Object obj3, Object obj4) {
    }

    public static void verbose(Object sender, Object obj1, Object obj2, Object obj3, Object obj4, Object obj5) {
    }

    public static void verbose(Object sender, Object obj1, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6) {
    }

    public static void verbose(Object sender, Object obj1, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6, Object obj7, Object obj8) {
    }

    public static void verbose(Object sender, Object obj1, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6, Object obj7, Object obj8, Object obj9, Object obj10) {
    }

    public static void verbose(Object sender, Throwable throwable) {
    }

    /**
     * Empty like the verbose overloads.
     */
    public static void v(Object sender, Object obj1) {
    }

    public static void trace(Object sender, Object obj1) {
    }

    public static void verbose(Object sender, Throwable throwable, Object obj1) {
    }

    public static void verbose(Object sender, Throwable throwable, Object obj1, Object obj2) {
    }

    /**
     * The info overloads are empty, so messages sent at this level are dropped.
     */
    public static void info(Object sender, Object obj1, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6) {
    }

    public static void info(Object sender, Throwable throwable, Object obj1, Object obj2, Object obj3) {
    }

    /**
     * The debug overloads are empty as well, including those taking a Throwable.
     */
    public static void debug(Object sender, Object obj1) {
    }

    public static void debug(Object sender, Object obj1, Object obj2) {
    }

    public static void debug(Object sender, Object obj1, Object obj2, Object obj3) {
    }

    public static void debug(Object sender, Object obj1, Object obj2, Object obj3, Object obj4) {
    }

    public static void debug(Object sender, Throwable throwable) {
    }

    public static void debug(Object sender, Throwable throwable, Object obj1) {
    }

    public static void info(Object sender, Object obj1) {
    }

    public static void info(Object sender, Object obj1, Object obj2) {
    }

    public static void info(Object sender, Object obj1, Object obj2, Object obj3, Object obj4) {
    }

}

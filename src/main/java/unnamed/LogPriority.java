package unnamed;

import android.util.Log;

/**
 * <p>
 * Priority levels of log entries.
 * </p>
 */
public enum LogPriority {
    /**
     * Priority level "VERBOSE".
     */
    VERBOSE(false) {
        @Override
        protected void doLog2(String tag, String msg, Throwable t) {
        }
    },
    /**
     * Priority level "DEBUG".
     */
    DEBUG(false) {
        @Override
        protected void doLog2(String tag, String msg, Throwable t) {
        }
    },
    /**
     * Priority level "INFO".
     */
    INFO(false) {
        @Override
        protected void doLog2(String tag, String msg, Throwable t) {
        }
    },
    /**
     * Priority level "WARN".
     */
    WARN(true) {
        @Override
        protected void doLog2(String tag, String msg, Throwable t) {
        }
    },
    /**
     * Priority level "ERROR".
     */
    ERROR(true) {
        @Override
        protected void doLog2(String tag, String msg, Throwable t) {
        }
    },
    /**
     * Priority level "ASSERT".
     */
    ASSERT(true) {
        // ASSERT is the only level whose doLog2 reaches android.util.Log.
        @Override
        protected void doLog2(String tag, String msg, Throwable t) {
            Log.wtf(tag, msg, t);
        }
    };

    static final StringBuilder newBuilder() {
        final StringBuilder result = new StringBuilder();
        return result;
    }

    /**
     * Whether or not the priority is being logged.
     */
    public final boolean loggable;

    /**
     * Every constant overrides this, so reaching it means a constant was added without its own
     * doLog2.
     */
    protected void doLog2(final String tag, final String msg, final Throwable t) {
        throw new RuntimeException("Priority " + this.name() + " failed to override doLog()");
    }

    private LogPriority(final boolean loggable) {
        this.loggable = loggable;
    }

    /**
     * Logs the message objects.
     */
    public final void log(final Object tagObj, final Throwable t, final Object... msgObjects) {
        // Unloggable levels return here, before any tag or message is built, so VERBOSE, DEBUG and
        // INFO cost no formatting.
        if (!loggable) {
            return;
        }

        final String tag = tagFor(tagObj);
        final String msg = joinMessage(msgObjects);
        doLog2(tag, msg, t);
    }

    /**
     * A null tagObj gives a null tag, a String is used unchanged, and anything else is named by
     * its class.
     */
    public static final String tagFor(final Object tagObj) {
        if (tagObj == null) {
            return null;
        }

        // Get the name of the parent class
        Class<?> tagClass = null;

        // If we got a String, then we can use it as-is!
        if (tagObj instanceof String) {
            return (String) tagObj;
        } else if (tagObj instanceof Class<?>) {
            tagClass = (Class<?>) tagObj;
        } else {
            tagClass = tagObj.getClass();
        }

        // Recurse upwards to avoid anonymous inner class names
        while (tagClass != null && tagClass.isAnonymousClass()) {
            tagClass = tagClass.getEnclosingClass();
        }

        // No enclosing class may have been found, so tag might be null in that case
        final String tag = (tagClass != null) ? tagClass.getSimpleName() : null;
        return tag;
    }

    public static final String joinMessage(final Object... msgObjects) {
        final StringBuilder msgBuilder = newBuilder();
        // Parts are joined with no separator, so callers pass their own spaces; an empty array
        // gives "".
        for (Object obj : msgObjects) {
            String str = Formatter.format(obj);
            msgBuilder.append(str);
        }
        final String msg = msgBuilder.toString();
        return msg;
    }
}

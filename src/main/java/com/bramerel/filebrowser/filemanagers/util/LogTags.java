package com.bramerel.filebrowser.filemanagers.util;

/**
 * Log tags derived from the calling code.
 */
public final class LogTags {

    private LogTags() {
        throw new UnsupportedOperationException();
    }

    /** The simple name of the class that calls this method. */
    public static String tag() {
        final StackTraceElement[] stack = new Throwable().getStackTrace();
        final String className = stack.length > 1 ? stack[1].getClassName() : LogTags.class.getName();
        final String simple = className.substring(className.lastIndexOf('.') + 1);
        final int inner = simple.indexOf('$');
        return inner > 0 ? simple.substring(0, inner) : simple;
    }
}

package com.bramerel.filebrowser.filemanagers.util;

import android.content.Context;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.MissingFormatArgumentException;
import java.util.regex.Pattern;

/**
 * String matching and formatting helpers.
 */
public final class StringHelper {

    private static final int MAX_FORMAT_ARGS = 32;

    private StringHelper() {
        throw new UnsupportedOperationException();
    }

    /**
     * Glob match of the whole text, as SQLite GLOB does: '*' is any run of characters and '?' one
     * character. A null text or pattern never matches.
     */
    public static boolean matches(String text, String pattern, boolean caseInsensitive) {
        if (text == null || pattern == null) {
            return false;
        }
        final StringBuilder regex = new StringBuilder();
        final StringBuilder literal = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '*' || c == '?') {
                if (literal.length() > 0) {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(c == '*' ? ".*" : ".");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) {
            regex.append(Pattern.quote(literal.toString()));
        }
        final int flags = Pattern.DOTALL | (caseInsensitive ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
        return Pattern.compile(regex.toString(), flags).matcher(text).matches();
    }

    /** The plural string for count, with count as its format argument. */
    public static String getQuantityString(Context context, int pluralsRes, int count) {
        return context.getResources().getQuantityString(pluralsRes, count, count);
    }

    /**
     * How many arguments the format string consumes: the fewest fillers with which String.format
     * succeeds. A format that fails for another reason gives -1.
     */
    public static int countFormatArgs(String format, String filler) {
        for (int n = 0; n <= MAX_FORMAT_ARGS; n++) {
            final Object[] args = new Object[n];
            Arrays.fill(args, filler);
            try {
                String.format(format, args);
                return n;
            } catch (MissingFormatArgumentException e) {
                // needs more arguments
            } catch (IllegalFormatException e) {
                return -1;
            }
        }
        return -1;
    }
}

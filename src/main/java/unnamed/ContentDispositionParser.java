/*
 * Splits a Content-Disposition header, all in the constructor, into a lower-cased disposition type
 * and a map from lower-cased parameter names to values. A value is either quoted, with backslash
 * escapes, or bare up to the next semicolon. getParameter prefers the extended name* form and
 * percent-decodes it in the charset it names.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads a Content-Disposition header (RFC 6266), e.g.
 * {@code attachment; filename="a b.txt"; filename*=UTF-8''a%20b.txt}.
 */
public class ContentDispositionParser {
    private final String type;
    private final Map<String, String> parameters = new HashMap<>();

    public ContentDispositionParser(String header) throws HeaderParseException {
        if (header == null || header.trim().isEmpty()) {
            throw new HeaderParseException("No Content-Disposition header");
        }
        int i = header.indexOf(';');
        type = (i < 0 ? header : header.substring(0, i)).trim().toLowerCase(Locale.ROOT);
        // Each pass starts at the semicolon held in i and reads one name=value pair; a trailing
        // segment with no '=' ends parsing. For attachment; filename="a b.txt" the type is
        // "attachment" and filename maps to a b.txt.
        while (i >= 0 && i < header.length()) {
            int eq = header.indexOf('=', i + 1);
            if (eq < 0) {
                break;
            }
            String name = header.substring(i + 1, eq).trim().toLowerCase(Locale.ROOT);
            StringBuilder value = new StringBuilder();
            int j = eq + 1;
            while (j < header.length() && header.charAt(j) == ' ') {
                j++;
            }
            if (j < header.length() && header.charAt(j) == '"') {
                for (j++; j < header.length() && header.charAt(j) != '"'; j++) {
                    // The backslash itself is skipped and the character after it is kept, so an
                    // escaped quote stays part of the value instead of closing it.
                    if (header.charAt(j) == '\\' && j + 1 < header.length()) {
                        j++;
                    }
                    value.append(header.charAt(j));
                }
                if (j >= header.length()) {
                    throw new HeaderParseException("Unterminated quote in " + header);
                }
                j++;
            } else {
                for (; j < header.length() && header.charAt(j) != ';'; j++) {
                    value.append(header.charAt(j));
                }
            }
            // A repeated parameter name keeps the last value read.
            parameters.put(name, value.toString().trim());
            // Searching from j skips any semicolons inside the quoted value just read. When none
            // are left, i becomes -1 and the loop stops.
            i = header.indexOf(';', j);
        }
    }

    /** The disposition type, e.g. "attachment" or "inline" */
    public String getType() {
        return type;
    }

    /**
     * The value of a parameter; its extended form ({@code name*=charset''value}) wins. Null when
     * the header has neither.
     */
    public String getParameter(String name) {
        String extended = parameters.get(name.toLowerCase(Locale.ROOT) + "*");
        if (extended != null) {
            int quote = extended.indexOf("''");
            // quote > 0 requires a non-empty charset name before the two quotes. For example,
            // UTF-8''a%20b.txt decodes to "a b.txt".
            if (quote > 0) {
                try {
                    // The '+' is turned into %2B first because URLDecoder would otherwise read it
                    // as a space.
                    return URLDecoder.decode(extended.substring(quote + 2).replace("+", "%2B"), extended.substring(0, quote));
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    // falls back to the plain form
                }
            }
        }
        return parameters.get(name.toLowerCase(Locale.ROOT));
    }
}

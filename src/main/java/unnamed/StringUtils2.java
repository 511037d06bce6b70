/*
 * Null-tolerant string helpers built on android.text.TextUtils, plus a digit check and a
 * pattern-based removal.
 */
package unnamed;

import java.util.regex.Pattern;

public class StringUtils2 {

    public static boolean isEmpty( CharSequence charSequence ) {
        // True for null or for a sequence of length zero.
        return android.text.TextUtils.isEmpty( charSequence );
    }

    public static boolean isNotEmpty( CharSequence charSequence ) {
        return !isEmpty( charSequence );
    }

    public static boolean equalsNullSafe( String string1, String string2 ) {
        // Two nulls count as equal; a null and a non-null never do.
        return string1 == null ? string2 == null : string1.equals( string2 );
    }

    private static Pattern pattern;

    public static String removeMatches( String string ) {
        // Null or empty input comes back unchanged; otherwise every match of the cached pattern is
        // removed.
        if (isNotEmpty( string )) {
            return getPattern( ).matcher( string ).replaceAll( "" );
        }
        return string;
    }

    private static Pattern getPattern() {
        // The pattern is compiled on first use and reused after that.
        if (pattern == null) {
            pattern = Pattern.compile( "" );
        }
        return pattern;
    }

    public static boolean isDigits(String string) {
        if (string == null) {
            return false;
        } else {
            int sz = string.length();

            for (int i = 0; i < sz; ++i) {
                // Character.isDigit accepts any Unicode decimal digit, so Arabic-Indic digits pass
                // as well as ASCII ones. An empty string returns true because the loop never runs.
                if (!Character.isDigit(string.charAt(i))) {
                    return false;
                }
            }

            return true;
        }
    }

    public static String join(Iterable iterable, CharSequence separator){
        if (iterable == null) {
            return null;
        } else {

            // TextUtils.join places the separator between the toString of each element. A null
            // iterable yields null rather than text.
            return android.text.TextUtils.join(separator, iterable);
        }
    }

}

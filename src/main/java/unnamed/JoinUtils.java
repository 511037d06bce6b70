/*
 * Joins character sequences with a separator, taken from either an Iterable or an array. The
 * separator goes only between elements, so empty input gives an empty string and a single element
 * comes back unchanged.
 */
package unnamed;

import java.util.Iterator;

public final class JoinUtils {
    
    public static String join(Iterable<? extends CharSequence> ss, String separator) {
        int separatorSize = separator.length();
        int totalSize = 0;
        Iterator<? extends CharSequence> iterator = ss.iterator();
        if (iterator.hasNext()) {
            CharSequence first = iterator.next();
            // Only the first element counts toward the capacity estimate; the builder grows as
            // needed for the rest.
            totalSize += first.length() + separatorSize;
        }
        StringBuilder builder = new StringBuilder(totalSize);
        // A fresh iterator is needed because the first one has already consumed an element.
        iterator = ss.iterator();
        if (iterator.hasNext()) {
            builder.append(iterator.next());
            while (iterator.hasNext()) {
                builder.append(separator);
                builder.append(iterator.next());
            }
        }
        return builder.toString();
    }
    
    public static <T extends CharSequence> String join(T[] ss, String separator) {
        int separatorSize = separator.length();
        int totalSize = 0;
        for (T s : ss) {
            totalSize += s.length() + separatorSize;
        }
        StringBuilder builder = new StringBuilder(totalSize);
        // Stays true until the first element is appended, so no separator comes before it.
        boolean last = true;
        for (T s : ss) {
            if (last) {
                last = false;
            } else {
                builder.append(separator);
            }
            builder.append(s);
        }
        return builder.toString();
    }
}

package unnamed;

import java.util.Collection;

/**
 * Filters that test single items, and the helper that copies the items passing one.
 */
public final class Filterable {

    private Filterable() {
    }

    /** Tests one item. */
    public interface Filter<T> {
        boolean check(T item);
    }

    /** Adds to out every item of in that passes the filter, in order. */
    public static <T> void filter(Filter<? super T> filter, Collection<? extends T> in, Collection<? super T> out) {
        for (T item : in) {
            if (filter.check(item)) {
                out.add(item);
            }
        }
    }
}

package unnamed;

import java.lang.ref.WeakReference;

/**
 * Short form for weak references.
 */
public final class WeakRefs {

    private WeakRefs() {
    }

    public static <T> WeakReference<T> of(T referent) {
        return new WeakReference<>(referent);
    }
}

package com.bramerel.filebrowser.filemanagers.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Modifiable copies of collections, for values such as preference string sets that must not be
 * changed in place.
 */
public final class CollectionHelper {

    private CollectionHelper() {
        throw new UnsupportedOperationException();
    }

    /** A new HashSet with the items; null gives an empty set. */
    public static <T> HashSet<T> toHashSet(Collection<? extends T> items) {
        return items == null ? new HashSet<T>() : new HashSet<T>(items);
    }

    /** A new list with the items in natural order; null gives an empty list. */
    public static <T extends Comparable<? super T>> List<T> toSortedList(Collection<? extends T> items) {
        final List<T> list = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
        Collections.sort(list);
        return list;
    }
}

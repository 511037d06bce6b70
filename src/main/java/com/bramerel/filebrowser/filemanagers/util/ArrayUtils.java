package com.bramerel.filebrowser.filemanagers.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/**
 * Small helpers for arrays and lists.
 */
public final class ArrayUtils {

    private ArrayUtils() {
        throw new UnsupportedOperationException();
    }

    public static boolean isEmpty(long[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    @SafeVarargs
    public static <T> ArrayList<T> newArrayList(T... items) {
        final ArrayList<T> list = new ArrayList<>(items.length);
        Collections.addAll(list, items);
        return list;
    }

    /** A modifiable copy; null gives an empty list. */
    public static <T> ArrayList<T> newArrayList(Collection<? extends T> items) {
        return items == null ? new ArrayList<T>() : new ArrayList<T>(items);
    }

    /**
     * The items of from, in order, that have no equal item in remove by comparator. A null remove
     * takes nothing away. The result is a new modifiable list.
     */
    public static <T> List<T> subtract(Collection<T> from, Collection<T> remove, Comparator<? super T> comparator) {
        final ArrayList<T> result = new ArrayList<>();
        if (from == null) {
            return result;
        }
        final TreeSet<T> removed = new TreeSet<T>(comparator);
        if (remove != null) {
            removed.addAll(remove);
        }
        for (T item : from) {
            if (!removed.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }
}

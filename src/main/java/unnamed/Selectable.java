package unnamed;

import java.util.Collection;
import java.util.Set;

/**
 * A list whose items can be selected; each item is known by a unique key.
 *
 * @param <U> the key type
 * @param <T> the item type
 */
public interface Selectable<U, T> {

    U getKey(T item);

    T getItem(int index);

    Collection<T> getSelectedItems();

    Set<U> getSelectedKeys();

    boolean isAllSelected();

    void selectAll();

    void clearSelection();

    void notifyDataSetChanged();

    default boolean isAnySelected() {
        return !getSelectedItems().isEmpty();
    }
}

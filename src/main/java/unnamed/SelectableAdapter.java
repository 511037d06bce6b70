package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An implementation of {@link RecyclerView.Adapter} which participates in the
 * selection framework. It implements {@link Selectable} semantics for
 * toggling, adding, and removing item selection. It contains a list of T
 * items backing the adapter, and additionally maintains a map keyed by
 * U for storing which objects are 'selected.' Each implementation
 * of this abstract class is responsible for implementing {@link Selectable#getKey(Object) getKey(T)},
 * which determines the U for each T.
 * <p>
 * Additionally, this implementation provide two additional features:
 * First, each implementation also holds a reference to an {@link ItemClickListener}.
 * If provided, this object's {@link ItemClickListener#onReset()} method is invoked
 * as part of the event of toggling some item's selection. Second, if any items are selected,
 * {@link #toggleIfSelecting(int)} toggles selection, and additionally notifies the item click
 * listener as if the item had actually been clicked.
 *
 *
 * @param <U> The type representing an object's unique ID.
 * @param <T> The object we want to select.
 * @param <VH> The ViewHolder class providing views for the specific object.
 */
public abstract class SelectableAdapter<U, T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH>
        implements Selectable<U, T> {

    // The objects that we display representations of.
    private List<T> items;

    // The selected items, keyed by their unique IDs.
    private Map<U, T> selectedItems;

    // A listener for click events on items.
    private ItemClickListener itemClickListener = null;

    /**
     * LinkedHashMap keeps the selection in insertion order, so getSelectedItems and
     * getSelectedKeys return items in the order they were selected.
     */
    public SelectableAdapter() {
        items = new ArrayList<>();
        selectedItems = new LinkedHashMap<>();
    }

    /**
     * Selects the given items.
     *
     * @param items items to select
     */
    public void selectItems(Collection<T> items) {
        // Entries are keyed by getKey, so an item whose key is already selected replaces the
        // stored object. The adapter is notified once, after the whole loop.
        for (T item : items)
            selectedItems.put(getKey(item), item);
        notifyDataSetChanged();
    }

    /**
     * Adds an item to the selection without notifying the adapter.
     *
     * @param item The item to select.
     */
    public void add(T item) {
        // Does not notify the adapter. Callers must refresh the views themselves, as selectItem
        // does.
        selectedItems.put(getKey(item), item);
    }

    public void addAll(Collection<T> collection) {
        // Appends to the backing list only. The current selection is left unchanged.
        items.addAll(collection);
        notifyDataSetChanged();
    }

    /**
     * Selects the backing items whose IDs are among the given ones.
     *
     * @param ids The list of IDs to select.
     */
    public void selectKeys(Collection<U> ids) {
        // Each id scans the backing list, so the cost is ids × items. Only the first matching item
        // is stored, and ids with no matching item are skipped.
        for (U id : ids) {
            for (T item : items) {
                if (getKey(item).equals(id)) {
                    selectedItems.put(id, item);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes all the current IDs from the selected set.
     */
    @Override
    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes all objects from the list of backing views.
     */
    public void clear() {
        // Only the backing list is emptied. Selected entries stay in the map until clearSelection
        // is called.
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Adds the ID for the specified item the current selection.
     * Does not check whether or not the specified item
     * is actually currently a resident of the adapter.
     *
     * @param item The item for which the getKey(T) will be
     *             generated and added to the selected set.
     */
    public void selectItem(T item) {
        add(item);
        notifyDataSetChanged();
    }

    /**
     * Toggles whether or not the specified object's ID is or
     * is not in the set of selected items.
     *
     * @param item The item we wish to toggle selection for.
     * @return True if toggling results in selection, false if not.
     */
    public boolean toggleSelection(T item) {
        // Membership is decided by key, not by object identity, so an equal-keyed copy toggles the
        // same entry.
        if (selectedItems.containsKey(getKey(item))) {
            deselectItem(item);
            return false;
        } else {
            selectItem(item);
            return true;
        }
    }

    /**
     * Returns a copy, so changing the result does not change what the adapter shows.
     */
    public Collection<T> getItems() { return new ArrayList<>(items); }

    /**
     * Accessor for the item click listener provided to this object.
     *
     * @return The listener set on this adapter, or null.
     */
    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    /**
     * Returns the item at the given index of the backing list.
     *
     * @param index The index of the item to get from our backing set.
     * @return The item at the specified index, or null if the index is out of range.
     */
    @Override
    public T getItem(int index) {
        // Out-of-range indexes give null instead of throwing.
        if (index < 0 || index >= items.size()) return null;
        return items.get(index);
    }

    /**
     * Returns the number of items in the backing set (NOT the number
     * of items in the {@link #selectedItems} map).
     *
     * @return The size of the {@link #items} list.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Deletes the specified item from the selected IDs, if
     * that specified item's ID happens to be selected.
     *
     * @param item Item to be removed from the selected set.
     */
    public void remove(T item) {
        selectedItems.remove(getKey(item));
    }

    /**
     * Sorts this objects backing item list according to the given
     * {@link Comparator}, invoking {@link java.util.Collections#sort(List, Comparator)}
     * in the process.
     *
     * @param c The comparator that we will use in our sort.
     */
    public void sort(Comparator<? super T> c) {
        // Does not notify the adapter. The selection is keyed by ID, so reordering does not change
        // it.
        Collections.sort(items, c);
    }

    /**
     * Returns whether or not the ID for specified item is a
     * member of the selected set
     *
     * @param item The item to check membership for.
     * @return true if the item ID is a key of {@link #selectedItems}.
     */
    public boolean isSelected(T item) {
        return selectedItems.containsKey(getKey(item));
    }

    @Override
    public boolean isAllSelected() {
        // Checks each backing item. Selected keys that are no longer in the backing list are
        // ignored.
        for (T item : items) {
            if (!selectedItems.containsKey(getKey(item))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void selectAll() {
        // Passes a copy of the backing list, so the loop in selectItems does not iterate the live
        // list.
        selectItems(getItems());
    }

    /**
     * Getter for the actual list of selected items.
     *
     * @return The objects which this adapter currently has marked as selected.
     */
    @Override
    public Collection<T> getSelectedItems() {
        // This is the map's live values view. Later selection changes show up in it.
        return selectedItems.values();
    }

    /**
     * Setter to store a listener for click events on items in this adapter.
     *
     * @param listener A listener the adapter will invoke on a click.
     */
    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Toggles selection on the item at the specified index,
     * if we are already selecting. In addition to toggling,
     * also invokes the {@link ItemClickListener#onReset()}.
     *
     * @param index The index of the item to optionally toggle.
     * @return Whether or not membership in the selected list toggles.
     */
    public boolean toggleIfSelecting(int index) {
        // Acts only while at least one item is selected. Otherwise nothing toggles and the
        // listener is not called.
        if (selectedItems.size() > 0) {
            toggleSelection(getItem(index));
            if (itemClickListener != null)
                itemClickListener.onReset();
            return true;
        }
        return false;
    }

    /**
     * Removes the specified item from the selected item list.
     *
     * @param item The item to remove.
     */
    public void deselectItem(T item) {
        remove(item);
        notifyDataSetChanged();
    }

    /**
     * Exposes the set of currently selected IDs.
     *
     * @return The unique IDs of the currently-selected items.
     */
    @Override
    public Set<U> getSelectedKeys() {
        // This is the map's live key set, not a snapshot.
        return selectedItems.keySet();
    }

    /**
     * Selects the item in this Adapter's backing list held by
     * the specified index.
     *
     * @param index An index within bounds of the size of the
     *              backing list of items. No range checking.
     * @return Always returns true.
     */
    public boolean selectItemAt(int index) {
        // The index is not range-checked here. getItem returns null for an out-of-range index.
        selectItem(getItem(index));
        return true;
    }
}

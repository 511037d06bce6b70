package unnamed;

import android.view.View;

/**
 * Receives clicks on the items of a {@link SelectableAdapter}.
 */
public interface ItemClickListener {

    /** Called after a click toggled the selection, so the listener can refresh what it shows. */
    void onReset();

    void onItemClick(View view, int position);

    boolean onItemLongClick(View view, int position);
}

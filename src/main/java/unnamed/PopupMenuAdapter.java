/*
 * Feeds a popup list whose position 0 is a header showing the selection count and whose later
 * positions show the entries from setItems, shifted by one. Each entry view takes its entry's
 * priority as its view id, and the callback receives that clicked view, so a listener tells
 * entries apart by id. setSelectionCount refreshes the list; setItems does not.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramerel.filebrowser.filemanagers.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The "More" popup: a header with the selection count at position 0, then the entries.
 */
public class PopupMenuAdapter extends BaseAdapter {

    /** Hears clicks on views of the popup. */
    public interface Callback {
        void onMenuClick(View menuView);
    }

    private final Context context;
    private final int itemLayout;
    private final int headerLayout;
    private List<TransferItem> items = new ArrayList<>();
    private int selectionCount;
    private Callback callback;

    public PopupMenuAdapter(Context context, int itemLayout, int headerLayout) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.headerLayout = headerLayout;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setItems(List<TransferItem> items) {
        this.items = items;
    }

    public void setSelectionCount(int count) {
        selectionCount = count;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One more than the entries, for the header; with no entries the popup still shows the
        // header and the count is 1.
        return items.size() + 1;
    }

    /** The entry at the index, not counting the header. */
    @Override
    public TransferItem getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Separate view types keep a recycled header view from being handed back for an entry, and
        // the reverse.
        return position == 0 ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // The header cannot be clicked or selected.
        return position > 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (position == 0) {
            if (view == null) {
                view = inflater.inflate(headerLayout, parent, false);
            }
            ((TextView) view.findViewById(R.id.tv_title)).setText(
                    String.format(context.getString(R.string.quantity_items_selected), selectionCount));
            return view;
        }
        if (view == null) {
            view = inflater.inflate(itemLayout, parent, false);
        }
        // Position 1 maps to entry 0, since getItem does not count the header.
        TransferItem item = getItem(position - 1);
        // A recycled view gets its id and click listener replaced here, so both always match the
        // entry it now shows.
        view.setId(item.getPriority());
        ((TextView) view.findViewById(R.id.tv_title)).setText(item.getTitle());
        ((ImageView) view.findViewById(R.id.iv_icon)).setImageResource(item.getIcon());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setCallback, or after it is set to null, are dropped.
                if (callback != null) {
                    callback.onMenuClick(v);
                }
            }
        });
        return view;
    }
}

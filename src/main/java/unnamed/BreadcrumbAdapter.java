/*
 * Keeps its own copy of the breadcrumb list and builds each row as a TextView in code. Each row
 * shows a crumb's label and its icon before the text, at the start side. The last crumb gets a
 * different text color from the others. A click on a row passes that crumb and its position to the
 * PanelHost.
 */
package unnamed;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.widget.PanelHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the breadcrumbs of the current location in a row; a click goes to the host.
 */
public class BreadcrumbAdapter extends RecyclerView.Adapter<BreadcrumbAdapter.Holder> {

    private final PanelHost host;
    /**
     * Filled only by setItems, which copies the given crumbs into this list.
     */
    private final List<Breadcrumb> items = new ArrayList<>();

    public BreadcrumbAdapter(PanelHost host) {
        this.host = host;
    }

    public void setItems(List<Breadcrumb> crumbs) {
        int removed = items.size();
        items.clear();
        // The old rows are reported as removed and the new ones as inserted, instead of as a full
        // change. For example, 3 old and 5 new crumbs report removal of 3 rows at 0, then
        // insertion of 5 rows at 0.
        notifyItemRangeRemoved(0, removed);
        items.addAll(crumbs);
        notifyItemRangeInserted(0, items.size());
    }

    public Breadcrumb getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setSingleLine(true);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // 8 dp in pixels, rounded; at density 2.0 this is 16 px, and the icon gap is half that, 8
        // px.
        int padding = Math.round(8 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);
        view.setCompoundDrawablePadding(padding / 2);
        view.setBackgroundResource(R.drawable.bg_selectable);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Breadcrumb crumb = items.get(position);
        holder.text.setText(crumb.getLabel());
        // An icon id of 0 means the row has no icon.
        holder.text.setCompoundDrawablesRelativeWithIntrinsicBounds(crumb.getIconResId() == 0 ? null
                : ContextCompat.getDrawable(holder.text.getContext(), crumb.getIconResId()), null, null, null);
        // The last crumb is where the panel is.
        holder.text.setTextColor(ContextCompat.getColor(holder.text.getContext(),
                position == items.size() - 1 ? R.color.text_primary : R.color.icon_action));
    }

    /**
     * An inner class, so the click handler reads the adapter's current items and host.
     */
    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView text;

        Holder(TextView view) {
            super(view);
            text = view;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION occurs when the row is no longer bound to an item, for example just
            // after setItems removed it; such a click is ignored.
            if (position != RecyclerView.NO_POSITION) {
                host.onBreadcrumbClicked(items.get(position), position);
            }
        }
    }
}

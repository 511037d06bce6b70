/*
 * Shows label-and-value rows in a RecyclerView, taking the label from each pair's first and the
 * value from its second. Clearing or adding rows redraws the whole list.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.filebrowser.filemanagers.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Rows of a details list: a label and its value.
 */
public class DetailsAdapter<T extends Pair<String, String>> extends RecyclerView.Adapter<DetailsAdapter.RowHolder> {

    private final LayoutInflater inflater;
    /**
     * Rows keep the order in which they were added.
     */
    private final List<T> rows = new ArrayList<>();

    public DetailsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void clear() {
        rows.clear();
        // Any change redraws every row, since no finer notification is given.
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> items) {
        // Rows are appended after the existing ones, not replacing them.
        rows.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(inflater.inflate(R.layout.list_item_info, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        T row = rows.get(position);
        holder.name.setText(row.first);
        holder.value.setText(row.second);
    }

    /**
     * The two text views are looked up once per holder and reused on every bind.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView value;

        RowHolder(View view) {
            super(view);
            name = view.findViewById(R.id.attribute_name);
            value = view.findViewById(R.id.attribute_description);
        }
    }
}

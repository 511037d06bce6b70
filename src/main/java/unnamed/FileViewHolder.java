/*
 * Holds a file row's child views, looked up once when the holder is built, and forwards taps on
 * the whole row to the adapter's item click listener. Clicks and long-clicks pass the row view and
 * its current adapter position. The listener is fetched from the SelectableAdapter on each event,
 * so replacing it takes effect without rebinding. setChecked ties the checkbox state and its
 * visibility together.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.thumbnails.ThumbnailView;

public class FileViewHolder extends RecyclerView.ViewHolder
{ protected final View root;
    protected final TextView nameView;
    protected final TextView numFilesView;
    protected final TextView sizesView;
    protected final ThumbnailView iconView;
    protected final TextView modifiedView;
    protected final CheckBox selectedCheckBox;

    /**
     * Only used to fetch the current ItemClickListener at event time.
     */
    private final SelectableAdapter listContext;

    /**
     * A view id absent from the layout leaves its field null; only selectedCheckBox is
     * null-checked in this class.
     */
    FileViewHolder(View view, SelectableAdapter listContext)
    { super(view);

        root = view.findViewById(R.id.root);
        nameView = view.findViewById(R.id.tv_name);
        numFilesView = view.findViewById(R.id.tv_num_files);
        sizesView = view.findViewById(R.id.tv_sizes);
        // The icon is looked up with the androidx.core id, so the row layout must use that id
        // rather than one from the app's own resources.
        iconView = view.findViewById(androidx.core.R.id.icon);
        modifiedView = view.findViewById(R.id.tv_modified);
        selectedCheckBox = view.findViewById(R.id.cb_selected);

        this.listContext = listContext;

        // Listeners are bound once per holder; since holders are reused for different rows, the
        // position is read when the event fires.
        bindClickListeners();
    }

    private void bindClickListeners()
    { final View.OnClickListener clickListener = new View.OnClickListener()
    {
    @Override
    public void onClick(View v)
    {
        ItemClickListener clickListener = listContext.getItemClickListener();
        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) after the item is removed, and
        // it is passed on unchanged.
        clickListener.onItemClick(itemView, getAdapterPosition());
    }
};

        itemView.setOnClickListener(clickListener);

        final View.OnLongClickListener longClickListener = new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                ItemClickListener clickListener = listContext.getItemClickListener();
                // The listener's return value decides whether the long press is consumed.
                return clickListener.onItemLongClick(itemView, getAdapterPosition());
            }
        };

        itemView.setOnLongClickListener(longClickListener);
    }




    /** Shows whether the item is selected. */
    public void setChecked(boolean checked) {
        if (selectedCheckBox != null) {
            selectedCheckBox.setChecked(checked);
            // An unchecked row hides the box entirely rather than showing it empty.
            selectedCheckBox.setVisibility(checked ? View.VISIBLE : View.GONE);
        }
    }
}

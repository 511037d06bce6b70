/*
 * RecyclerView adapter for a panel's files, shown as list rows or grid cells. The
 * SelectableAdapter base holds the items and the selection, keyed by getKey, so a selection
 * follows a file's uri rather than its position. addAll filters out hidden files, viewType picks
 * the layout for every item, and onBindViewHolder fills whichever views that layout has. Each
 * panel view option counts as on when no options object was given.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.IPanelViewOptions;
import com.bramerel.filebrowser.filemanagers.gui.widget.ViewTypeSelector;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The files of a panel, as list rows or grid cells. Items are selected by uri.
 */
public class FileListAdapter extends SelectableAdapter<Uri, FileInfo, FileViewHolder> {

    private final Context context;
    private final IPanelViewOptions viewOptions;
    /**
     * Every item shares this one type, so changing it switches all rows between the two layouts.
     */
    private int viewType = ViewTypeSelector.ViewType.LIST.getValue();
    private boolean search;

    public FileListAdapter(Context context, IPanelViewOptions viewOptions) {
        this.context = context;
        this.viewOptions = viewOptions;
    }

    @Override
    public Uri getKey(FileInfo item) {
        return item.uri();
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
        // getItemViewType now returns the new value, so the full rebind builds holders with the
        // other layout.
        notifyDataSetChanged();
    }

    public int getViewType() {
        return viewType;
    }

    /** Search results show the folder of each file. */
    public void setSearch(boolean search) {
        // Nothing is rebound here; the change shows at the next bind.
        this.search = search;
    }

    /** Hidden files are left out unless the view options show them. */
    @Override
    public void addAll(Collection<FileInfo> collection) {
        List<FileInfo> shown = new ArrayList<>();
        for (FileInfo info : collection) {
            // With no view options, hidden files are shown.
            if (!info.hidden || viewOptions == null || viewOptions.getShowHiddenFiles()) {
                shown.add(info);
            }
        }
        super.addAll(shown);
    }

    /** Drops the selection. */
    public void reset() {
        clearSelection();
    }

    /**
     * While a selection is active a click toggles the item.
     *
     * @return true when the click changed the selection
     */
    public boolean handleSelectionClick(int position) {
        return toggleIfSelecting(position);
    }

    /** Starts a selection with the item at the position. */
    public boolean startSelection(int position) {
        boolean selected = selectItemAt(position);
        if (getItemClickListener() != null) {
            // The click listener, if there is one, gets onReset after the item is selected.
            getItemClickListener().onReset();
        }
        return selected;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Any type other than GRID gets the list layout.
        int layout = type == ViewTypeSelector.ViewType.GRID.getValue() ? R.layout.file_grid_item : R.layout.file_list_item;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new FileViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        FileInfo info = getItem(position);
        boolean showExtension = viewOptions == null || viewOptions.getShowFileExtensions();
        // Folder names are never trimmed, so a folder named "a.b" keeps its full name.
        holder.nameView.setText(showExtension || info.isDir ? info.name : FileUtils.removeExtension(info.name));
        if (holder.modifiedView != null) {
            // Each optional view is checked for null and always given text, so a recycled holder
            // never keeps the previous item's values.
            holder.modifiedView.setText(info.lastModified > 0 ? FileUtils.formatDate(info.lastModified) : "");
        }
        if (holder.sizesView != null) {
            holder.sizesView.setText(info.isDir ? "" : FileUtils.formatSize(info.size));
        }
        if (holder.numFilesView != null) {
            // This view shows the file's path only in search results, and only when the info has
            // one.
            holder.numFilesView.setText(search && info.path != null ? info.path : "");
        }
        if (holder.iconView != null) {
            boolean thumbs = viewOptions == null || viewOptions.getShowThumbnails();
            // Folders always get the mimetype icon; only files can get a thumbnail.
            if (thumbs && !info.isDir) {
                holder.iconView.setThumbnailForUri(info.uri(), info.mimetype);
            } else {
                holder.iconView.setThumbnailForMimeType(info.mimetype);
            }
        }
        // The checked state is looked up by uri, so it survives reordering of the list.
        holder.setChecked(isSelected(info));
    }
}

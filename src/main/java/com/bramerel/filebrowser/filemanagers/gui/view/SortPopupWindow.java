/*
 * Popup that lists sort options, one row per option with its title and an up or down arrow for its
 * direction. Rows are kept in a map keyed by the option's title string id, and setItemVisibility
 * and selectSortOption use that map to find them. A row click marks that row selected, flips the
 * direction when the same option is picked twice in a row, and passes the option to the listener.
 * Directions are stored on the shared SortOption constants, so a chosen direction lasts beyond the
 * popup.
 */
package com.bramerel.filebrowser.filemanagers.gui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bramerel.filebrowser.filemanagers.R;

/**
 * Selectable popup window with sort options.
 */
public class SortPopupWindow extends PopupWindow {

    /**
     * Direction codes shared by SortOption and the arrow icon: 0 is ascending and 1 is descending.
     */
    private static final int SORT_ASC = 0;
    private static final int SORT_DESC = 1;

    /**
     * The last option picked; comparing a new pick against it decides whether the direction flips.
     */
    private SortOption selectedOption;

    private SparseArray<SortItemView> itemsByOption;
    /**
     * The row currently shown as selected, kept so it can be deselected when another row is
     * picked.
     */
    private View selectedView;

    private OnSortSelectedListener sortListener;


    public SortPopupWindow(Context context, final SortOption... options) {
        super(context);
        // prepare layout
        this.setFocusable(true);
        this.setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);

        Drawable background = ContextCompat.getDrawable(context, R.drawable.bg_popup_window_unselected);

        this.setBackgroundDrawable(background);
        // setElevation exists only from Lollipop on, so older devices get no elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setElevation(2f);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because the popup window itself hosts the container.
        LinearLayout container = (LinearLayout) inflater.inflate(R.layout.popup_window_selectable, null);
        View itemView;

        itemsByOption = new SparseArray<>();

        // Inflate options
        for (final SortOption option : options) {

            itemView = inflater.inflate(R.layout.popup_window_sort_item, container, false);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks made while no listener is set are ignored, leaving the selection and
                    // direction unchanged.
                    if (sortListener != null) {
                        selectSortOption(option.getTitleResId());
                        sortListener.onSortSelected(option);
                    }
                }
            });

            // Set text
            TextView title = ((TextView) itemView.findViewById(R.id.tv_title));
            title.setText(option.getTitleResId());

            // Set icon state
            ImageView sortIcon = (ImageView) itemView.findViewById(R.id.ic_sort);
            SortItemView sortItem = new SortItemView(itemView, sortIcon, option);
            updateSortIcon(sortItem, option.getDirection());

            // Keyed by title id. SIZE_APP_MANAGER and SIZE_STORAGE_MANAGER share one id, so
            // passing both adds two rows but the map keeps only the later one. A click on the
            // earlier row then selects the later row while still reporting the earlier option to
            // the listener.
            itemsByOption.put(option.getTitleResId(), sortItem);
            container.addView(itemView);
        }

        setContentView(container);
    }

    public void setSortListener(OnSortSelectedListener listener) {
        this.sortListener = listener;
    }

    public void setItemVisibility(int titleResId, int visibility) {
        SortItemView sortItem = itemsByOption.get(titleResId);

        if (sortItem != null) {
            sortItem.getView().setVisibility(visibility);
        }
    }

    /**
     * @param titleResId String resource id of clicked sort option
     * @return the newly selected sort option
     */
    public SortOption selectSortOption(int titleResId) {
        // An unknown id changes nothing and returns the previous selection, which may be null.
        SortItemView item = itemsByOption.get(titleResId);
        SortOption sortOption = null;

        if (item != null) {
            sortOption = item.getOption();

            // Mark selected
            View itemView = item.getView();

            // Mark that selected view has changed
            if (selectedView != null && !selectedView.equals(itemView)) {
                selectedView.setSelected(false);
                itemView.setSelected(true);
                selectedView = itemView;
            } else {
                selectedView = itemView;
                selectedView.setSelected(true);
            }

            int currentSort = item.getOption().getDirection();

            // Toggle sort directions only when same option is selected again
            if (sortOption.equals(selectedOption)) {
                if (currentSort == SORT_ASC) {
                    sortOption.setDirection(SORT_DESC);
                } else {
                    sortOption.setDirection(SORT_ASC);
                }
            }

            updateSortIcon(item, sortOption.getDirection());

            selectedOption = sortOption;
        }

        return selectedOption;
    }

    private void updateSortIcon(SortItemView item, int direction) {
        // Ascending shows the up arrow; any other value shows the down arrow.
        item.getIcon().setImageResource((direction == SORT_ASC) ? R.drawable.ic_sort_up_selector : R.drawable.ic_sort_down_selector);

    }

    /**
     * Bundles a row with its arrow icon and option, so a selection can update both without
     * searching the row again.
     */
    private class SortItemView {

        private View view;
        private ImageView icon;
        private SortOption option;

        SortItemView(View view, ImageView icon, SortOption option) {
            this.view = view;
            this.icon = icon;
            this.option = option;
        }

        ImageView getIcon() {
            return icon;
        }

        View getView() {
            return view;
        }

        SortOption getOption() {
            return option;
        }
    }

    /**
     * Each constant starts with the direction shown first. setDirection changes it for the whole
     * process, because enum constants are single shared instances.
     */
    public enum SortOption {
        NAME(SORT_ASC, R.string.name),
        SIZE_APP_MANAGER(SORT_DESC, R.string.size),
        SIZE_STORAGE_MANAGER(SORT_DESC, R.string.size),
        LAST_USED(SORT_DESC, R.string.last_used_option),
        LAST_MODIFIED(SORT_DESC, R.string.date_modified),
        FILES(SORT_DESC, R.string.files);
        private int titleResId;
        private int direction;

        SortOption(int direction, int titleResId) {
            this.direction = direction;
            this.titleResId = titleResId;
        }

        public void setDirection(int direction) {
            this.direction = direction;
        }

        public int getDirection() {
            return direction;
        }

        public int getTitleResId() {
            return titleResId;
        }

    }

    /**
     * Called after the clicked row has been selected and its direction updated.
     */
    public interface OnSortSelectedListener {
        void onSortSelected(SortOption option);
    }
}

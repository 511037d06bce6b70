/*
 * Feeds a RecyclerView with AppInfo rows and relies on SelectableAdapter for item storage,
 * selection, sorting and click listeners, with each app's path as its selection key. setViewMode
 * has to be called before any holder is created: onCreateViewHolder picks the grid or list layout
 * from it, and the holder constructor picks the icon-size preference from it. onBindViewHolder
 * fills the name, icon, backup overlay, badge, size, backup date and relative last-used text, then
 * shows checkboxes and highlights while at least one item is selected. sortBy sorts the stored
 * items with a fixed comparator, either as is or reversed, and redraws everything.
 */
package com.bramerel.filebrowser.filemanagers.tools.app_manager;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.DimensionUtils;
import com.bramerel.filebrowser.filemanagers.gui.view.SortPopupWindow.SortOption;
import com.bramerel.filebrowser.filemanagers.gui.widget.FilePanelItemView;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings.IconSize;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings.ViewType;
import com.bramerel.filebrowser.filemanagers.thumbnails.ThumbnailView;
import com.bramerel.filebrowser.filemanagers.util.DateUtils;
import com.bramerel.filebrowser.filemanagers.util.StringHelper;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.Logs;
import unnamed.MimeType;
import unnamed.SelectableAdapter;

public class AppManagerAdapter extends SelectableAdapter<String, AppInfo, AppManagerAdapter.AppViewHolder>
        implements AppManagerListener {

    /**
     * Supplies string lookups, colors, resources and the layout inflater.
     */
    private final Context context;
    private ViewType viewMode;
    private boolean hideLastUsed;
    private boolean hideBadges;

    AppManagerAdapter(Context context, boolean hideBadges) {
        this.context = context;
        this.hideBadges = hideBadges;
    }

    /**
     * Maps each selected, unprotected app's parsed path to its APK file name; each selected
     * protected app is left out and shows its own toast.
     */
    public Map<Uri, String> getSelectedApkUris() {
        Map<Uri, String> apkUris = new HashMap<Uri, String>();

        for (AppInfo appInfo : getSelectedItems()) {
            if (!appInfo.isProtected()) {
                apkUris.put(Uri.parse(appInfo.getPath()), appInfo.getApkName());
            } else {
                Toast.makeText(ASTRO.getAppContext(), "You selected a protected application. It will automatically be skipped", Toast.LENGTH_LONG).show();
            }
        }
        return apkUris;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder keeps a reference to this adapter so its click handlers can reach the
        // adapter's item click listener.
        return new AppViewHolder(createItemView(viewMode, parent), this);
    }

    @Override
    public void onBindViewHolder(AppViewHolder appViewHolder, int position) {

        final AppInfo app = getItem(position);

        // Protected apps get " (Locked)" appended to their label.
        if (app.isProtected()) {
            appViewHolder.nameView.setText(app.getLabel().concat(" ").concat("(Locked)"));
        } else {
            appViewHolder.nameView.setText(app.getLabel());
        }

        appViewHolder.thumbnailView.setThumbnailForUri(Uri.parse(app.getPath()),
                MimeType.APK);
        // Reset on every bind so a recycled view starts from a known icon before the backup check
        // below decides.
        appViewHolder.overlayView.setBackgroundResource(R.drawable.error_icon);

        if (app.hasBadge() && !hideBadges) {
            appViewHolder.badgeView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the badge's space in the layout, so rows with and without a badge
            // line up.
            appViewHolder.badgeView.setVisibility(View.INVISIBLE);
        }

        if (app.isBackedUp()) {
            appViewHolder.overlayView.setVisibility(View.VISIBLE);
            // A backed-up system app shows the error icon and any other backed-up app shows the
            // green check; apps without a backup hide the overlay entirely.
            if (app.isSystem()) {
                appViewHolder.overlayView.setBackgroundResource(R.drawable.error_icon);
            } else {
                appViewHolder.overlayView.setBackgroundResource(R.drawable.checkmark_green);
            }
        } else {
            appViewHolder.overlayView.setVisibility(View.GONE);
        }

        // findViewById returns null when the inflated layout has no such view, so these text
        // fields may be absent in one of the two layouts.
        if (appViewHolder.sizeView != null) {
            appViewHolder.sizeView.setText(String.format(Locale.getDefault(), "%s %s",
                    context.getString(R.string.package_act_size), app.getSizeText()));
        }

        if (appViewHolder.backupView != null) {
            String date;
            if (app.isBackedUp()) {
                Logs.verbose(this, "NCC - DATE: " + app.getFormattedBackupDate());
                date = app.getFormattedBackupDate();
            } else {
                date = context.getString(R.string.never);
            }
            appViewHolder.backupView.setText(String
                    .format(Locale.getDefault(), "%s %s",
                            context.getString(R.string.last_backup), date));
        }

        if (appViewHolder.lastUsedView != null && !hideLastUsed) {
            appViewHolder.lastUsedView.setVisibility(View.VISIBLE);
            final long lastUsed = app.getLastUsed();
            final String date;
            // 0 and Long.MAX_VALUE both mean there is no usage time, shown as the "not available"
            // string.
            if (lastUsed == Long.MAX_VALUE || lastUsed == 0) {
                date = context.getString(R.string.na);
            } else {
                final long today = System.currentTimeMillis();
                // The coarsest unit with a nonzero difference wins: years first, then months, then
                // days, so a reported difference of 2 years shows the 2-year plural and skips
                // months.
                int delta = DateUtils.getDifference(lastUsed, today, Calendar.YEAR);
                if (delta > 0) {
                    date = StringHelper.getQuantityString(context, R.plurals.Year_Ago_Text_Quantity, delta);
                } else {
                    delta = DateUtils.getDifference(lastUsed, today, Calendar.MONTH);
                    if (delta > 0) {
                        date = StringHelper.getQuantityString(context, R.plurals.Month_Ago_Text_Quantity, delta);
                    } else {
                        delta = DateUtils.getDifference(lastUsed, today, Calendar.DATE);
                        // A day difference of 0 reads "Today", 1 reads "Yesterday", anything else
                        // uses the day plural.
                        if (delta == 0) {
                            date = context.getString(R.string.Today);
                        } else if (delta == 1) {
                            date = context.getString(R.string.Yesterday);
                        } else {
                            date = StringHelper.getQuantityString(context, R.plurals.Day_Ago_Text_Quantity, delta);
                        }
                    }
                }
            }
            appViewHolder.lastUsedView.setText(String.format(Locale.getDefault(),
                    "%s %s", context.getString(R.string.last_used), date));
        } else if (appViewHolder.lastUsedView != null) {
            appViewHolder.lastUsedView.setVisibility(View.GONE);
        }

        // Any selection at all puts every row into select mode, not just the selected ones.
        final boolean isSelected = getSelectedItems().size() > 0;
        final boolean isChecked = isSelected(app);

        View selectableItemView = appViewHolder.itemView;
        // In grid mode only the thumbnail area takes the highlight color; in list mode the whole
        // row does.
        if (viewMode == ViewType.GRID) {
            selectableItemView = appViewHolder.thumbnailContainer;
        }

        //show checkbox when in select mode
        if (isSelected) {
            appViewHolder.checkBox.setVisibility(View.VISIBLE);
            appViewHolder.checkBox.setChecked(isChecked);
            if (isChecked) {
                selectableItemView.setBackgroundColor(context.getResources().getColor(R.color.background_orange_classic_a10));
            } else {
                selectableItemView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
        } else {
            // Unchecking and hiding the checkbox and resetting the background clear state a
            // recycled row may carry from earlier select mode.
            appViewHolder.checkBox.setChecked(false);
            appViewHolder.checkBox.setVisibility(View.GONE);
            selectableItemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        // Reattached on each bind; the handlers read getAdapterPosition when clicked, so they
        // report the row's current position.
        appViewHolder.setClickListener();
        appViewHolder.setLongClickListener();
    }

    @Override
    public String getKey(AppInfo appInfo) {
        // Selection is tracked by path, so two AppInfo objects with the same path count as one
        // selected item.
        return appInfo.getPath();
    }

    /**
     * Caches the row's views and, when constructed, sizes the thumbnail from the icon-size
     * preference for the current view mode.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {
        FilePanelItemView itemView;
        TextView nameView;
        ThumbnailView thumbnailView;
        ImageView overlayView;
        TextView sizeView;
        TextView backupView;
        TextView lastUsedView;
        CheckBox checkBox;
        ImageView badgeView;
        /**
         * Used only to reach the item click listener when the row is clicked.
         */
        private final SelectableAdapter adapter;
        RelativeLayout thumbnailContainer;

        AppViewHolder(View view, SelectableAdapter adapter) {
            super(view);
            this.itemView = (FilePanelItemView) view;

            this.nameView = (TextView) view.findViewById(R.id.tv_name);
            this.thumbnailView = (ThumbnailView) view.findViewById(R.id.icon);
            this.overlayView = (ImageView) view.findViewById(R.id.overlay);

            FrameLayout selectedView = (FrameLayout) view.findViewById(R.id.selected_view);
            this.sizeView = (TextView) view.findViewById(R.id.tv_app_size);
            this.backupView = (TextView) view.findViewById(R.id.tv_last_backup);
            this.lastUsedView = (TextView) view.findViewById(R.id.tv_last_used);
            this.checkBox = (CheckBox) view.findViewById(R.id.cb_selected);
            this.badgeView = (ImageView) view.findViewById(R.id.iv_badge);
            this.adapter = adapter;
            this.thumbnailContainer = (RelativeLayout) view.findViewById(R.id.rl_tumbnail);

            //set icon size
            String key;
            // viewMode is read only here, when the holder is created, so changing it later does
            // not resize existing holders.
            if (viewMode == ViewType.LIST) {
                key = "list_size";
            } else {
                key = "grid_size";
            }

            IconSize defaultSize = viewMode == ViewType.LIST ? FileManagerSettings.defaultListSize : FileManagerSettings.defaultGridSize;
            // Falls back to the mode's default size when the preference under "list_size" or
            // "grid_size" is not set.
            IconSize iconSize = FileManagerSettings.getPreferences().getEnum(key, IconSize.valueOf(defaultSize.name()));
            // The dp size becomes pixels and is used for both width and height, giving a square
            // icon; the cast assumes the thumbnail sits inside a RelativeLayout.
            int size = DimensionUtils.dpToPx(context.getResources(), iconSize.getIconSize());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbnailView.getLayoutParams();
            params.width = size;
            params.height = size;
            thumbnailView.setLayoutParams(params);
        }

        private void setClickListener() {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.getItemClickListener().onItemClick(itemView, getAdapterPosition());
                }
            };
            itemView.setOnClickListener(listener);
        }

        private void setLongClickListener() {
            View.OnLongClickListener listener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The listener's return value decides whether the long click is consumed.
                    return adapter.getItemClickListener().onItemLongClick(itemView, getAdapterPosition());
                }
            };
            itemView.setOnLongClickListener(listener);

        }
    }

    /**
     * Options other than the three handled here fall through without sorting or redrawing.
     */
    public void sortBy(SortOption option) {
        switch (option) {
            case SIZE_APP_MANAGER:
                sortList(SIZE_COMPARATOR, option.getDirection());
                break;
            case NAME:
                sortList(NAME_COMPARATOR, option.getDirection());
                break;
            case LAST_USED:
                sortList(LAST_USED_COMPARATOR, option.getDirection());
                break;
        }
    }

    /**
     * Compares the second label against the first, so the plain order runs Z to A on lowercased
     * labels: "Zebra" comes before "apple".
     */
    private static final Comparator<AppInfo> NAME_COMPARATOR = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo info1, AppInfo info2) {
            return info2.getLabel().toLowerCase(Locale.getDefault()).compareTo(info1.getLabel().toLowerCase(Locale.getDefault()));
        }
    };

    /**
     * Direction 1 uses the comparator as is and 0 reverses it; any other value skips sorting but
     * still redraws. With NAME and 0, for example, labels run A to Z.
     */
    private void sortList(Comparator<AppInfo> comparator, int order) {
        switch (order) {
            case 1:
                sort(comparator);
                break;

            case 0:
                sort(Collections.reverseOrder(comparator));
                break;
        }
        notifyDataSetChanged();
    }

    /**
     * Larger sizes come first in the plain order; equal sizes compare as 0.
     */
    private static final Comparator<AppInfo> SIZE_COMPARATOR = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo info1, AppInfo info2) {
            if (info1.getSize() > info2.getSize()) {
                return -1;
            } else if (info1.getSize() < info2.getSize()) {
                return 1;
            }
            return 0;
        }
    };

    /**
     * In the plain order Long.MAX_VALUE ("no data") goes after every real timestamp and the rest
     * run oldest first, with 0 as the smallest value; the equality check first makes two
     * Long.MAX_VALUE entries compare as 0.
     */
    private static final Comparator<AppInfo> LAST_USED_COMPARATOR = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo info1, AppInfo info2) {
            if (info2.getLastUsed() == info1.getLastUsed()) {
                return 0;
            }
            if (info1.getLastUsed() == Long.MAX_VALUE) {
                return 1;
            }
            if (info2.getLastUsed() == Long.MAX_VALUE) {
                return -1;
            }

            if (info1.getLastUsed() < info2.getLastUsed()) {
                return -1;
            }

            if (info1.getLastUsed() > info2.getLastUsed()) {
                return 1;
            }

            return 0;
        }
    };

    public void setViewMode(ViewType viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * Grid and list inflate against the parent without attaching, so the parent's layout
     * parameters apply; the default branch inflates with no parent.
     */
    private View createItemView(ViewType viewMode, ViewGroup viewGroup) {
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewMode) {
            case GRID:
                view = inflater.inflate(R.layout.app_manager_grid_item, viewGroup, false);
                break;
            case LIST:
                view = inflater.inflate(R.layout.app_manager_list_item, viewGroup, false);
                break;
            default:
                view = inflater.inflate(R.layout.app_manager_list_item, null);
                break;
        }
        return view;
    }

    public void setHideLastUsed(boolean hideLastUsed) {
        this.hideLastUsed = hideLastUsed;
    }
}

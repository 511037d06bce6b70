/*
 * Settings panel for how a file list is shown: grid or list, sort key and direction, and icon
 * size, each chosen from a group of toggle buttons. onCreateView looks up the buttons, sorts them
 * into three groups and registers this class as their click listener; onClick then makes the
 * clicked button the only selected one in its group. updateSelection marks the buttons that match
 * the current view options, using defaults where options are missing. saveViewOptions writes the
 * selected buttons back into those options. Button selection state is the only link between these
 * steps, so updateSelection must run after onCreateView.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.ISort;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;

public class ViewSettingsDialog extends BaseSettingsFragment implements View.OnClickListener {

    /**
     * Stores the account as a Parcelable under the key attributes in the fragment arguments.
     */
    public static ViewSettingsDialog newInstance(CloudAccount vowAttrs) {
        Bundle args = new Bundle();
        args.putParcelable("attributes", vowAttrs);
        ViewSettingsDialog viewSettingsDialog = new ViewSettingsDialog();
        viewSettingsDialog.setArguments(args);
        return viewSettingsDialog;
    }

    /**
     * Button references, filled by onCreateView and null before it runs, which is why
     * saveViewOptions null-checks each one.
     */
    RelativeLayout gridButton;
    RelativeLayout listButton;
    RelativeLayout sortNameUpButton;
    RelativeLayout sortNameDownButton;
    RelativeLayout sortDateUpButton;
    RelativeLayout sortDateDownButton;
    RelativeLayout sortSizeUpButton;
    RelativeLayout sortSizeDownButton;
    RelativeLayout sortMimetypeUpButton;
    RelativeLayout sortMimetypeDownButton;
    RelativeLayout sortLocationUpButton;
    RelativeLayout sortLocationDownButton;
    RelativeLayout sizeSmallButton;
    RelativeLayout sizeMediumButton;
    RelativeLayout sizeLargeButton;
    /**
     * Exclusive groups handed to selectOnly, so a click on one button deselects the rest of its
     * group.
     */
    View[] viewTypeButtons;
    View[] sortButtons;
    View[] sizeButtons;

    /**
     * Routes each button id to its own group; a view with any other id is ignored. The location
     * buttons reach here only when onCreateView wired them for a search.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_list_btn:
            case R.id.rl_grid_btn:
                selectOnly(viewTypeButtons, v);
                break;
            case R.id.rl_sort_name_up:
            case R.id.rl_sort_name_down:
            case R.id.rl_sort_date_up:
            case R.id.rl_sort_date_down:
            case R.id.rl_sort_size_up:
            case R.id.rl_sort_size_down:
            case R.id.rl_sort_mimetype_up:
            case R.id.rl_sort_mimetype_down:
            case R.id.rl_sort_location_up:
            case R.id.rl_sort_location_down:
                selectOnly(sortButtons, v);
                break;
            case R.id.rl_size_small:
            case R.id.rl_size_medium:
            case R.id.rl_size_large:
                selectOnly(sizeButtons, v);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.view_settings_basic_button, container, false);
        gridButton = (RelativeLayout) view.findViewById(R.id.rl_grid_btn);
        listButton = (RelativeLayout) view.findViewById(R.id.rl_list_btn);
        sortNameUpButton = (RelativeLayout) view.findViewById(R.id.rl_sort_name_up);
        sortNameDownButton = (RelativeLayout) view.findViewById(R.id.rl_sort_name_down);
        sortDateUpButton = (RelativeLayout) view.findViewById(R.id.rl_sort_date_up);
        sortDateDownButton = (RelativeLayout) view.findViewById(R.id.rl_sort_date_down);
        sortSizeUpButton = (RelativeLayout) view.findViewById(R.id.rl_sort_size_up);
        sortSizeDownButton = (RelativeLayout) view.findViewById(R.id.rl_sort_size_down);
        sortMimetypeUpButton = (RelativeLayout) view.findViewById(R.id.rl_sort_mimetype_up);
        sortMimetypeDownButton = (RelativeLayout) view.findViewById(R.id.rl_sort_mimetype_down);
        sortLocationUpButton = (RelativeLayout) view.findViewById(R.id.rl_sort_location_up);
        sortLocationDownButton = (RelativeLayout) view.findViewById(R.id.rl_sort_location_down);
        sizeSmallButton = (RelativeLayout) view.findViewById(R.id.rl_size_small);
        sizeMediumButton = (RelativeLayout) view.findViewById(R.id.rl_size_medium);
        sizeLargeButton = (RelativeLayout) view.findViewById(R.id.rl_size_large);

        // Built after the lookups so the arrays hold the inflated views rather than nulls.
        viewTypeButtons = new RelativeLayout[]{gridButton, listButton};
        sortButtons = new RelativeLayout[]{sortNameUpButton, sortNameDownButton, sortDateUpButton, sortDateDownButton, sortSizeUpButton, sortSizeDownButton, sortMimetypeUpButton, sortMimetypeDownButton, sortLocationUpButton, sortLocationDownButton};
        sizeButtons = new RelativeLayout[]{sizeSmallButton, sizeMediumButton, sizeLargeButton};

        // Every button except the two location buttons always gets this listener.
        gridButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        sortNameUpButton.setOnClickListener(this);
        sortNameDownButton.setOnClickListener(this);
        sortDateUpButton.setOnClickListener(this);
        sortDateDownButton.setOnClickListener(this);
        sortSizeUpButton.setOnClickListener(this);
        sortSizeDownButton.setOnClickListener(this);
        sortMimetypeUpButton.setOnClickListener(this);
        sortMimetypeDownButton.setOnClickListener(this);
        // Location sorting is offered only for search results: only then are its buttons made
        // visible and wired. Otherwise they keep the layout's visibility and clicks on them do
        // nothing here.
        if(attributes.isSearch()) {
            sortLocationUpButton.setVisibility(View.VISIBLE);
            sortLocationDownButton.setVisibility(View.VISIBLE);
            sortLocationUpButton.setOnClickListener(this);
            sortLocationDownButton.setOnClickListener(this);
        }
        sizeSmallButton.setOnClickListener(this);
        sizeMediumButton.setOnClickListener(this);
        sizeLargeButton.setOnClickListener(this);

        return view;
    }

    /**
     * Each option is read on its own, and a NullPointerException yields the default for that
     * option alone; for example, if getViewOptions() returns null, the sort falls back to NAME and
     * ASCENDING and the name-up button is selected.
     */
    @Override
    public void updateSelection() {
        FileManagerSettings.ViewType viewType;
        try {
            viewType = attributes.getViewOptions().getViewType();
        } catch (NullPointerException e) {
            viewType = FileManagerSettings.defaultViewType;
        }
        FileManagerSettings.IconSize viewSize;
        try {
            viewSize = attributes.getViewOptions().getViewSize();
        } catch (NullPointerException e) {
            viewSize = FileManagerSettings.viewSize;
        }
        ISort.SortType sortType;
        try {
            sortType = attributes.getViewOptions().getSortType();
        } catch (NullPointerException e) {
            sortType = ISort.SortType.NAME;
        }
        ISort.SortDirection sortDirection;
        try {
            sortDirection = attributes.getViewOptions().getSortDirection();
        } catch (NullPointerException e) {
            sortDirection = ISort.SortDirection.ASCENDING;
        }
        // Defaults are worked out even when attributes is null, but buttons are marked only when
        // it is not. Marking sets selected to true and clears nothing, so it relies on buttons
        // starting unselected.
        if (attributes != null) {
            // Any view type other than LIST, GRID included, selects the grid button.
            switch (viewType) {
                case LIST:
                    listButton.setSelected(true);
                    break;
                default:
                    gridButton.setSelected(true);
                    break;
            }
            // A size other than SMALL, MEDIUM or LARGE leaves every size button unselected.
            switch (viewSize) {
                case SMALL:
                    sizeSmallButton.setSelected(true);
                    break;
                case MEDIUM:
                    sizeMediumButton.setSelected(true);
                    break;
                case LARGE:
                    sizeLargeButton.setSelected(true);
                    break;
                default:
                    break;
            }
            // The sort type picks a pair of buttons and the direction picks up or down within it;
            // for example DATE with DESCENDING selects the date-down button.
            switch (sortType) {
                case DATE:
                    switch (sortDirection) {
                        case ASCENDING:
                            sortDateUpButton.setSelected(true);
                            break;
                        case DESCENDING:
                            sortDateDownButton.setSelected(true);
                            break;
                        default:
                            break;
                    }
                    break;
                case NAME:
                    switch (sortDirection) {
                        case ASCENDING:
                            sortNameUpButton.setSelected(true);
                            break;
                        case DESCENDING:
                            sortNameDownButton.setSelected(true);
                            break;
                        default:
                            break;
                    }
                    break;
                case SIZE:
                    switch (sortDirection) {
                        case ASCENDING:
                            sortSizeUpButton.setSelected(true);
                            break;
                        case DESCENDING:
                            sortSizeDownButton.setSelected(true);
                            break;
                        default:
                            break;
                    }
                    break;
                case MIMETYPE:
                    switch (sortDirection) {
                        case ASCENDING:
                            sortMimetypeUpButton.setSelected(true);
                            break;
                        case DESCENDING:
                            sortMimetypeDownButton.setSelected(true);
                            break;
                        default:
                            break;
                    }
                    break;
                // LOCATION selects a location button whether or not onCreateView made it visible.
                case LOCATION:
                    switch (sortDirection) {
                        case ASCENDING:
                            sortLocationUpButton.setSelected(true);
                            break;
                        case DESCENDING:
                            sortLocationDownButton.setSelected(true);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Copies the selected buttons into the view options; when attributes is non-null,
     * getViewOptions must not return null, since it is called without a check.
     */
    public void saveViewOptions() {
        if (attributes != null) {
            // Within each group the first selected button in this order wins; if none is selected,
            // that option keeps its old value.
            if (gridButton != null && gridButton.isSelected()) {
                attributes.getViewOptions().setViewType(FileManagerSettings.ViewType.GRID);
            } else if (listButton != null && listButton.isSelected()) {
                attributes.getViewOptions().setViewType(FileManagerSettings.ViewType.LIST);
            }

            // Each sort button sets both type and direction; for example a selected size-down
            // button writes SIZE and DESCENDING.
            if (sortNameUpButton != null && sortNameUpButton.isSelected()) {
                attributes.getViewOptions().setSortType(ISort.SortType.NAME);
                attributes.getViewOptions().setSortDirection(ISort.SortDirection.ASCENDING);
            } else if (sortNameDownButton != null && sortNameDownButton.isSelected()) {
                attributes.getViewOptions().setSortType(ISort.SortType.NAME);
                attributes.getViewOptions().setSortDirection(ISort.SortDirection.DESCENDING);
            } else if (sortDateUpButton != null && sortDateUpButton.isSelected()) {
                attributes.getViewOptions().setSortType(ISort.SortType.DATE);
                attributes.getViewOptions().setSortDirection(ISort.SortDirection.ASCENDING);
            } else if (sortDateDownButton != null && sortDateDownButton.isSelected()) {
                attributes.getViewOptions().setSortType(ISort.SortType.DATE);
                attributes.getViewOptions().setSortDirection(ISort.SortDirection.DESCENDING);
            } else if (sortSizeUpButton != null && sortSizeUpButton.isSelected()) {
                attributes.getViewOptions().setSortType(ISort.SortType.SIZE);
                attributes.getViewOptions().setSortDirection(ISort.SortDirection.ASCENDING);
            } else if (sortSizeDownButton != null && sortSizeDownButton.isSelected()) {
                attributes.getViewOptions().setSortType(ISort.SortType.SIZE);
                attributes.getViewOptions().setSortDirection(ISort.SortDirection.DESCENDING);
            } else if (sortMimetypeUpButton != null && sortMimetypeUpButton.isSelected()) {
                attributes.getViewOptions().setSortType(ISort.SortType.MIMETYPE);
                attributes.getViewOptions().setSortDirection(ISort.SortDirection.ASCENDING);
            } else if (sortMimetypeDownButton != null && sortMimetypeDownButton.isSelected()) {
                attributes.getViewOptions().setSortType(ISort.SortType.MIMETYPE);
                attributes.getViewOptions().setSortDirection(ISort.SortDirection.DESCENDING);
            } else if (sortLocationUpButton != null && sortLocationUpButton.isSelected()) {
                attributes.getViewOptions().setSortType(ISort.SortType.LOCATION);
                attributes.getViewOptions().setSortDirection(ISort.SortDirection.ASCENDING);
            } else if (sortLocationDownButton != null && sortLocationDownButton.isSelected()) {
                attributes.getViewOptions().setSortType(ISort.SortType.LOCATION);
                attributes.getViewOptions().setSortDirection(ISort.SortDirection.DESCENDING);
            }

            // Icon size is written last, independent of view type and sort.
            if (sizeSmallButton != null && sizeSmallButton.isSelected()) {
                attributes.getViewOptions().setViewSize(FileManagerSettings.IconSize.SMALL);
            } else if (sizeMediumButton != null && sizeMediumButton.isSelected()) {
                attributes.getViewOptions().setViewSize(FileManagerSettings.IconSize.MEDIUM);
            } else if (sizeLargeButton != null && sizeLargeButton.isSelected()) {
                attributes.getViewOptions().setViewSize(FileManagerSettings.IconSize.LARGE);
            }
        }
    }

    /**
     * Walks the whole group, selecting the target and deselecting every other button; for example
     * clicking medium in the size group leaves small and large unselected and medium selected.
     */
    void selectOnly(View[] buttons, View target) {
        for (View button : buttons) {
            // Null entries are skipped rather than dereferenced.
            if (button != null) {
                // Compares by identity, so only the exact clicked view is selected; a null target
                // deselects the whole group.
                if (target != null && button == target) {
                    button.setSelected(true);
                } else {
                    button.setSelected(false);
                }
            }
        }
    }
}

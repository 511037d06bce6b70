package unnamed;

import android.net.Uri;
import android.os.Bundle;

import com.bramerel.filebrowser.filemanagers.gui.PanelCategory;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.DirOptions;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelContract;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.IPanelViewOptions;
import com.bramerel.filebrowser.filemanagers.json.JsonException;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;
import com.bramerel.filebrowser.filemanagers.search.TargetedSearch;

import java.util.ArrayList;

/**
 * A shortcut that opens a file panel: its targets plus the panel's view options, mode and
 * category. Locations, recents and saved searches build on it.
 */
public class CloudAccount extends TargetedSearch {

    private IPanelViewOptions viewOptions;

    public CloudAccount() {
        super();
    }

    public CloudAccount(SearchConfig.SearchType... categories) {
        super();
        addCategories(categories);
    }

    /** A shortcut to the one location uri. */
    public CloudAccount(Uri uri) {
        super();
        addTarget(uri);
    }

    public CloudAccount(Bundle extras) {
        super(extras);
        try {
            viewOptions = DirOptions.createFromJSON(getStringExtra("view_options_S"));
        } catch (JsonException | RuntimeException e) {
            Logs.error(this, e, "Unreadable view options");
        }
    }

    /** A copy with the same extras and targets. */
    public CloudAccount(CloudAccount other) {
        this(other.packExtras());
        setDatabaseId(other.getDatabaseId());
    }

    /** Created with the default directory options when none were set. */
    public IPanelViewOptions getViewOptions() {
        if (viewOptions == null) {
            viewOptions = DirOptions.getDefaultDirOptions(FileManagerSettings.getPreferences(), true);
        }
        return viewOptions;
    }

    public void setViewOptions(IPanelViewOptions viewOptions) {
        this.viewOptions = viewOptions;
    }

    public FilePanelContract.Mode getPanelMode() {
        String mode = getStringExtra("panel_mode_S");
        return mode == null ? FilePanelContract.Mode.BROWSE : FilePanelContract.Mode.valueOf(mode);
    }

    public void setPanelMode(FilePanelContract.Mode mode) {
        putExtra("panel_mode_S", mode.name());
    }

    public PanelCategory getPanelCategory() {
        String category = getStringExtra("panel_category_S");
        return category == null ? null : PanelCategory.valueOf(category);
    }

    public void setPanelCategory(PanelCategory category) {
        putExtra("panel_category_S", category == null ? null : category.name());
    }

    public boolean isFileChooser() {
        return getBooleanExtra("file_chooser_B", false);
    }

    public void setFileChooser(boolean fileChooser) {
        putExtra("file_chooser_B", fileChooser);
    }

    /** True while the panel's location is saved as a bookmark (it carries the NAV_BOOKMARK category). */
    public boolean isBookmark() {
        return hasCategory(SearchConfig.SearchType.NAV_BOOKMARK);
    }

    public void setBookmark(boolean bookmark) {
        if (bookmark) {
            addCategory(SearchConfig.SearchType.NAV_BOOKMARK);
        } else {
            removeCategory(SearchConfig.SearchType.NAV_BOOKMARK);
        }
    }

    public boolean isSearch() {
        return hasCategory(SearchConfig.SearchType.SEARCH);
    }

    public boolean isMultiSelect() {
        return getBooleanExtra("multi_select_B", false);
    }

    public void setMultiSelect(boolean multiSelect) {
        putExtra("multi_select_B", multiSelect);
    }

    /** Uris to select again once the panel has loaded; never null. */
    public ArrayList<Uri> getInflateSelected() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String uri : getStringArrayListExtra("inflate_selected_ALS")) {
            uris.add(Uri.parse(uri));
        }
        return uris;
    }

    public void setInflateSelected(ArrayList<Uri> uris) {
        ArrayList<String> strings = new ArrayList<>();
        if (uris != null) {
            for (Uri uri : uris) {
                strings.add(uri.toString());
            }
        }
        putStringArrayListExtra("inflate_selected_ALS", strings);
    }

    public void clearInflateSelected() {
        removeExtra("inflate_selected_ALS");
    }

    public boolean isConfigured() {
        return getBooleanExtra("configured_B", false);
    }

    /**
     * Takes the view options of source and the path searches start from (null for none), and
     * marks the panel configured.
     */
    public void configure(CloudAccount source, String searchPath) {
        setViewOptions(source.getViewOptions());
        putExtra("search_path_S", searchPath);
        putExtra("configured_B", true);
    }

    public String getSearchPath() {
        return getStringExtra("search_path_S");
    }

    @Override
    public void onPackExtras() {
        super.onPackExtras();
        if (viewOptions instanceof DirOptions) {
            putExtra("view_options_S", ((DirOptions) viewOptions).getViewOptionsAsJSON());
        }
    }
}

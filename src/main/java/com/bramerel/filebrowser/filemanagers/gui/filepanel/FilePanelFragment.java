/*
 * File panel fragment that shows its entries either as a grid or as a vertical list and keeps that
 * choice in step with the "locations_view_type" preference. onCreate reads the preference into
 * viewType, and createLayoutManager and updateItemDecoration turn viewType into a layout manager
 * and spacing. A host activity that implements PanelHost supplies the toggle whose clicks run
 * toggleViewType. A toggle updates the fragment arguments, the adapter, the layout manager and the
 * decoration, then saves the choice to the shortcut, the preferences and the database. onResume
 * flips the view again when the preference no longer matches the current type.
 */
package com.bramerel.filebrowser.filemanagers.gui.filepanel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.widget.PanelHost;
import com.bramerel.filebrowser.filemanagers.gui.widget.ViewTypeSelector;
import com.bramerel.filebrowser.filemanagers.preference.EnumPreferences;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;

import unnamed.DatabaseHelper;
import unnamed.ShortcutManager;
import unnamed.SpacingItemDecoration;

public class FilePanelFragment extends AbstractFileListFragment {

    /**
     * The view type is stored as its int value under "arg.type", the same key that toggleViewType
     * rewrites, so recreated instances start from the latest choice.
     */
    public static FilePanelFragment newInstance(ViewTypeSelector.ViewType viewType) {
        Bundle args = new Bundle();
        args.putInt("arg.type", viewType.getValue());

        FilePanelFragment pfr = new FilePanelFragment();
        pfr.setArguments(args);

        return pfr;
    }

    private void toggleViewType() {
        // There are only two types, so the toggle just flips: GRID becomes LIST and anything else
        // becomes GRID.
        ViewTypeSelector.ViewType newViewType = getViewType() == ViewTypeSelector.ViewType.GRID
                ? ViewTypeSelector.ViewType.LIST
                : ViewTypeSelector.ViewType.GRID;
        setViewType(newViewType);

        getArguments().putInt("arg.type", newViewType.getValue());
        adapter.setViewType(newViewType.getValue());

        // A new layout manager is built because grid and linear layouts need different manager
        // classes; the decoration is then added or removed to match.
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);

        updateItemDecoration();
        recyclerView.invalidate();

        FileManagerSettings.ViewType settingsViewType = newViewType == ViewTypeSelector.ViewType.GRID
                ? FileManagerSettings.ViewType.GRID
                : FileManagerSettings.ViewType.LIST;

        persistViewType(settingsViewType);
    }

    private void setViewType(ViewTypeSelector.ViewType viewType) {
        this.viewType = viewType;

        // The host's toggle is updated only when one was found in onCreateView; before that, only
        // the field changes.
        if (viewTypeSelector != null) {
            viewTypeSelector.setViewMode(viewType);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The preference is read with FileManagerSettings.locationsViewType as the second
        // argument; any value other than GRID counts as LIST.
        FileManagerSettings.ViewType settingsViewType = FileManagerSettings.getPreferences().getEnum("locations_view_type", FileManagerSettings.locationsViewType);
        viewType = settingsViewType == FileManagerSettings.ViewType.GRID
                ? ViewTypeSelector.ViewType.GRID
                : ViewTypeSelector.ViewType.LIST;

        layoutId = R.layout.fragment_file_panel;
        itemDecoration = new SpacingItemDecoration(getContext(), R.dimen.padding_0_25x);
        super.onCreate(savedInstanceState);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        RecyclerView.LayoutManager lm = null;
        switch (viewType) {
            case GRID:
                // The grid's column count comes from getSpanCount; the list runs vertically and is
                // not reversed.
                lm = new GridLayoutManager(getActivity(), getSpanCount());
                break;
            case LIST:
                lm = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                break;
        }
        return lm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Called after super.onCreateView because it uses recyclerView.
        updateItemDecoration();
        // viewTypeSelector stays null when the host does not implement PanelHost, so no toggle is
        // wired and the type changes only through onResume.
        if (getActivity() instanceof PanelHost) {
            viewTypeSelector = (PanelHost) getActivity();
            setViewType(viewType);
        }

        if (viewTypeSelector != null) {
            viewTypeSelector.setViewSettingsClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View ignored) {
                    toggleViewType();
                }
            });
        }

        return v;
    }

    // list items get spacing decoration, grid items do not
    protected void updateItemDecoration() {
        switch (viewType) {
            case GRID:
                recyclerView.removeItemDecoration(itemDecoration);
                break;
            case LIST:
                recyclerView.addItemDecoration(itemDecoration);
                break;
        }
    }

    @Override
    protected ViewTypeSelector.ViewType getViewType() {
        return viewType;
    }

    @Override
    public String getTitle() {
        // Without a shortcut there is no title; otherwise the title combines a fixed prefix with
        // the shortcut token.
        return shortcut != null ?
                "FilePanelFragment:"+shortcut.getToken() : null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Because there are only two types, one toggle makes the fragment match the preference.
        // For example, GRID shown with LIST stored leads to one flip to LIST, which writes LIST
        // back to the preference.
        if (viewType == ViewTypeSelector.ViewType.GRID && FileManagerSettings.getPreferences().getEnum("locations_view_type", FileManagerSettings.locationsViewType) != FileManagerSettings.ViewType.GRID) {
            toggleViewType();
        } else if (viewType == ViewTypeSelector.ViewType.LIST && FileManagerSettings.getPreferences().getEnum("locations_view_type", FileManagerSettings.locationsViewType) != FileManagerSettings.ViewType.LIST) {
            toggleViewType();
        }
    }

    /**
     * The current presentation, written in onCreate and through setViewType.
     */
    private ViewTypeSelector.ViewType viewType;
    /**
     * A single spacing instance, so the same object can be removed again when switching to grid.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    /** The host's list/grid toggle, when the host has one. */
    private PanelHost viewTypeSelector;

    private void persistViewType(FileManagerSettings.ViewType viewType) {
        // Without a shortcut nothing is saved, not even the preference.
        if (null != shortcut) {
            shortcut.getViewOptions().setViewType(viewType);
            EnumPreferences.EnumPreferencesEditor editor = FileManagerSettings.getPreferences().edit();
            // The preference value is recomputed from this.viewType rather than taken from the
            // argument; toggleViewType sets viewType first, so the two agree there.
            viewType = this.viewType == ViewTypeSelector.ViewType.GRID
                    ? FileManagerSettings.ViewType.GRID
                    : FileManagerSettings.ViewType.LIST;

            editor.putEnum("locations_view_type", viewType);
            // The editor is committed with "dir_settings_key" set to true, and then the shortcut
            // with its new view options is written through ShortcutManager.
            editor.putBoolean("dir_settings_key", true).commit();
            ShortcutManager.updateShortcut(shortcut, DatabaseHelper.getInstance().getWritableDatabase());
        }
    }

}

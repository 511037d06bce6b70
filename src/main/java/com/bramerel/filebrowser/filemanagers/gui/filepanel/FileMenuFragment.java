/*
 * Provides the shared menu and selection layer for file panels that show one CloudAccount
 * shortcut. onCreate loads the shortcut from saved state or from the arguments, and
 * onSaveInstanceState writes it back under the same "attributes" key. Clicks from the selection
 * bar, the quick-actions panel, the action mode, the popup list and the paste button all reach
 * dispatchAction. That method runs the matching action and clears the selection for actions that
 * use it up. Copy and move put the selected files into the process-wide Clipboard and show the
 * paste bar. Three broadcast receivers listen only between onResume and onPause, and a loader
 * keeps the shortcut's bookmark flag in step with the stored bookmarks.
 */
package com.bramerel.filebrowser.filemanagers.gui.filepanel;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemFlags;
import com.bramerel.filebrowser.filemanagers.filesystem.index.FileIndexDatabase;
import com.bramerel.filebrowser.filemanagers.gui.Clipboard;
import com.bramerel.filebrowser.filemanagers.gui.FileIcons;
import com.bramerel.filebrowser.filemanagers.gui.SelectionMenuBar;
import com.bramerel.filebrowser.filemanagers.gui.OpenUtils;
import com.bramerel.filebrowser.filemanagers.gui.widget.DeleteCompleteFilters;
import com.bramerel.filebrowser.filemanagers.gui.widget.StorageInfo;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundTask;
import com.bramerel.filebrowser.filemanagers.jobs.JobManager;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;
import com.bramerel.filebrowser.filemanagers.search.SearchFragment;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;
import com.veldalor.esexplorer.Action;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.JobLoader;
import unnamed.SearchConfig;
import unnamed.BaseDialogFragment;
import unnamed.CloudLogoutDialog;
import unnamed.ActionCondition;
import unnamed.FileAction;
import unnamed.SambaLoginHelper;
import unnamed.FilterDialogFragment;
import unnamed.CloudLogoutJob;
import unnamed.SmbFileSystem;
import unnamed.ShortcutManager;
import androidx.loader.content.Loader;
import unnamed.NewFolderDialog;
import unnamed.UnimplementedOperationException;
import unnamed.DatabaseHelper;
import unnamed.ShortcutListJob;
import unnamed.PopupMenuAdapter;
import unnamed.ConfirmDeleteDialog;
import unnamed.DialogCallback;
import unnamed.SmbUris;
import unnamed.TransferItem;
import unnamed.DialogListener;
import unnamed.Selectable;
import unnamed.MenuHelper;
import unnamed.Logs;
import unnamed.MimeType;
import unnamed.BaseActivity;
import unnamed.FileInfoDialog;
import unnamed.DirSettingsFragment;
import unnamed.BroadcastHelper;
import unnamed.HomeFragment;
import unnamed.PreferenceProvider;
import unnamed.LocationShortcut;
import unnamed.BaseSelectionFragment;
import unnamed.CloudLabels;
import unnamed.TitledFragment;
import unnamed.CloudAccount;

/**
 * Base fragment for file panels. Handles the options menu, the selection
 * actions, the clipboard paste bar and the bookmark state of the shown location.
 */

public abstract class FileMenuFragment extends ProgressFragment implements View.OnKeyListener, View.OnClickListener, TitledFragment, PopupMenuAdapter.Callback, DialogListener{

    /**
     * Called when a delete operation has completed.
     */
    public void onDeleteCompleted() {
    }

    /**
     * Handles a paste request for the given panel.
     *
     * @param fragment A file menu fragment instance.
     */
    public abstract void onPanelAttached(FileMenuFragment fragment);
    /**
     * Each of these is registered by its a() in onResume and unregistered by its b() in onPause,
     * so broadcasts reach this fragment only while it is resumed.
     */
    private final RefreshReceiver refreshReceiver = new RefreshReceiver();
    private final DeleteCompleteReceiver deleteReceiver = new DeleteCompleteReceiver();
    private final ShortcutRemovedReceiver shortcutReceiver = new ShortcutRemovedReceiver();
    /**
     * Looked up from the activity layout in showPastePanel; populateInfoBar does nothing until
     * that lookup has run.
     */
    private LinearLayout infoBar;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Kept from onCreateOptionsMenu so the filter callback can swap the filter icon later; it is
     * null until the menu has been created.
     */
    private Menu optionsMenu;
    /**
     * Built on the first onCreateActionMode and reused by every later action mode of this
     * fragment.
     */
    private ActionMenuProvider actionModeCallback;

    /**
     * Holds the last filter dialog shown, so a second toggle or onPause can dismiss it, and so the
     * filter icon can reflect hasFilters.
     */
    private FilterDialogFragment filterDialog;
    /**
     * Filled by BookmarkLoaderCallbacks; it stays null until the first load delivers, and
     * bookmarkSelection treats null as an empty list.
     */
    private ImmutableList<CloudAccount> bookmarks;
    /**
     * Set only by logoutCloud; once true, ShortcutRemovedReceiver shows no "favorite removed"
     * toast, and nothing in this class clears it again.
     */
    private boolean suppressRemovedToast;

    /**
     * Returns true only when the shortcut URI is an SMB URI and the item at index 0 has the
     * workgroup, server, share or SMB root mime type. Browsing an SMB share whose first item is a
     * server entry therefore yields true, and canCreateFolder then refuses a new folder there.
     */
    private boolean isArchive() {
        if (!UriUtils.isSmbUri(shortcut.getUri())) {
            return false;
        }

        boolean result = false;
        // Only the item at index 0 of the selection source is inspected; when it is null the
        // result stays false.
        FileInfo item = selection.getItem(0);

        if (item != null) {
            MimeType type = item.mimetype;
            if (type.equals(SmbFileSystem.WORKGROUP_MIME)
                    || type.equals(SmbFileSystem.SERVER_MIME)
                    || type.equals(SmbFileSystem.SHARE_MIME)
                    || type.equals(SmbFileSystem.ROOT_MIME)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * The underlying data structure
     */
    protected CloudAccount shortcut;
    /**
     * Supplied through setSelection and handed to setAdapter in onActivityCreated. hasSelection,
     * setAllSelected, dispatchAction and the select-all menu use it without a null check, so it
     * must be set before they run. getSelectedFiles and getSelectedUris tolerate null.
     */
    private Selectable<Uri, FileInfo> selection;

    /**
     * Shared by the New folder menu item and the FAB click listener installed in onResume.
     */
    private void createNewFolder() {
        Logs.verbose(this, "menu_new_folder");
        showNewFolderDialog();
    }

    /**
     * Both are created in setupQuickActions, which onCreateView calls, so they are null before the
     * view exists.
     */
    private PopupMenuAdapter popupAdapter;
    private ListPopupWindow popupMenu;
    /**
     * Given through setAnchorView and passed to setSelectionAnchor in onActivityCreated, so it has
     * to be set before that callback.
     */
    private View anchorView;
    /**
     * Found in the activity's layout, not in this fragment's view, so it can be shared with other
     * panels in the same activity.
     */
    private LinearLayout quickActionsPanel;

    /**
     * Builds the modal popup list opened from the action mode's More item and wires the
     * quick-action buttons. Each view id doubles as the action id passed to dispatchAction, so a
     * button needs no handler of its own.
     */
    private void setupQuickActions() {
        popupMenu = new ListPopupWindow(getContext());
        popupAdapter = new PopupMenuAdapter(getContext(), R.layout.list_item, R.layout.popup_menu_header_view);
        popupMenu.setAdapter(popupAdapter);
        popupMenu.setContentWidth(getResources().getDimensionPixelSize(R.dimen.popup_menu_width));
        popupMenu.setModal(true);
        // A negative offset draws the popup padding_3x above its anchor instead of below it.
        popupMenu.setVerticalOffset(-getResources().getDimensionPixelSize(R.dimen.padding_3x));

        popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                int index = position - 1;
                // Ensure the index is valid
                if (index >= 0) {
                    // Row 0 is the header, so its index of -1 is ignored. Clicking row 3
                    // dispatches adapter item 2, whose getPriority is used as the action id, just
                    // as addMenuItem uses it.
                    popupMenu.dismiss();
                    dispatchAction(FileMenuFragment.this, popupAdapter.getItem(index).getPriority());
                }
            }
        });

        // Closing the popup brings back the quick-actions panel, which showPopupMenu hid.
        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updatePanelVisibility(true);
            }
        });

        // Routes clicks on adapter rows that report through the callback to onMenuClick.
        popupAdapter.setCallback(this);
        quickActionsPanel = (LinearLayout) getActivity().findViewById(R.id.quick_actions_panel);

        // One listener serves the five buttons below, because dispatchAction picks the action from
        // the clicked view's id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchAction(FileMenuFragment.this, v.getId());
            }
        };

        quickActionsPanel.findViewById(R.id.select_menu_select_all).setOnClickListener(listener);
        quickActionsPanel.findViewById(R.id.select_menu_move).setOnClickListener(listener);
        quickActionsPanel.findViewById(R.id.select_menu_rename).setOnClickListener(listener);
        quickActionsPanel.findViewById(R.id.select_menu_share).setOnClickListener(listener);
        quickActionsPanel.findViewById(R.id.menu_bookmark).setOnClickListener(listener);
    }

    /**
     * True only for a single-target shortcut whose resolved target has one of a fixed set of cloud
     * schemes. It decides whether onCreateOptionsMenu adds the Logout item.
     */
    private boolean isCloudTarget() {
        if (shortcut == null || !shortcut.isSingleTarget()) {
            return false;
        }

        Uri target = shortcut.getSingleTarget();
        if (target == null) {
            return false;
        }

        // The literal is the receiver of equals, so a null scheme just yields false; the match is
        // case-sensitive.
        return "box".equals(target.getScheme()) || "googledrive".equals(target.getScheme())
                || "dropbox".equals(target.getScheme()) || "facebook".equals(target.getScheme())
                || "onedrive".equals(target.getScheme());
    }

    /**
     * True only when the shortcut has exactly one resolved target whose scheme is in
     * SmbFileSystem.SCHEMES. It decides whether the network submenu is added.
     */
    private boolean isSambaTarget() {
        if (shortcut == null) {
            return false;
        }

        if (!shortcut.isSingleTarget()) {
            return false;
        }

        Uri target = shortcut.getSingleTarget();
        if (target == null) {
            return false;
        }

        return SmbFileSystem.SCHEMES.contains(target.getScheme());
    }

    /**
     * Runs after the user confirms the "CloudLogout" dialog (see onDialogAction). It clears the
     * list selection of a BaseFilePanelFragment, runs the logout job in the background and returns
     * to the home screen only when the result reports a logout.
     */
    private void logoutCloud() {
        // Set before the job starts, so any shortcut-removed broadcast that arrives afterwards
        // shows no toast.
        suppressRemovedToast = true;
        if (this instanceof BaseFilePanelFragment) {
            ((BaseFilePanelFragment) this).getListWidget().clearSelection();
        }
        CloudLogoutJob.LogoutParams jobParams = CloudLogoutJob.newLogoutJob(shortcut);
        new BackgroundTask<CloudLogoutJob.LogoutResult>(getActivity(), jobParams) {
            @Override
            protected void onResult(CloudLogoutJob.LogoutResult result) {
                if (result.isLoggedOut()) {
                    popToHome();
                }
            }
        }.start();
    }

    /**
     * Requires setSelection to have run; it delegates straight to the selection source.
     */
    public boolean hasSelection() {
        return selection.isAnySelected();
    }

    /**
     * Builds a LocationShortcut for each selected file and marks it bookmarked when an existing
     * bookmark has the same token, copying that bookmark's database id. toggleBookmark then
     * deletes it in that case and inserts it otherwise. With two files selected and one already
     * bookmarked, the first bookmark is removed and the second is saved.
     */
    private void bookmarkSelection() {
        for (FileInfo file : getSelectedFiles()) {
            LocationShortcut selected = new LocationShortcut(file.uri());
            selected.setType(file.mimetype);
            selected.setPanelMode(FilePanelContract.Mode.BROWSE);
            String name = file.name;
            selected.setLabelName(name);
            selected.setBookmark(false);
            // The loop does not stop at a match, so if two bookmarks share a token, the database
            // id of the later one is kept.
            for (CloudAccount shortcut : bookmarks != null ? bookmarks : ImmutableList.<CloudAccount>of()) {
                if (shortcut.getToken().equals(selected.getToken())) {
                    selected.setBookmark(true);
                    selected.setDatabaseId(shortcut.getDatabaseId());
                }
            }
            toggleBookmark(selected);
        }
        // Leaves multi-select once every selected file has been toggled.
        setMultiSelect(false);
    }

    /**
     * Walks back-stack indices and the fragment list side by side, treating position i of both as
     * the same screen. It pops to the first entry whose fragment is a HomeFragment, or otherwise
     * to entry 0. A flag of 0 pops only the entries above the target, so the target stays on
     * screen.
     */
    private void popToHome() {
        List<Fragment> list = getFragmentManager().getFragments();
        FragmentManager.BackStackEntry home = null;
        for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
            // Stops early when the back stack has more entries than the fragment list, so list.get
            // never goes out of range.
            if (i >= list.size()) {
                break;
            }
            Fragment fragment = list.get(i);

            if (fragment instanceof HomeFragment) {
                home = getFragmentManager().getBackStackEntryAt(i);
                break;
            }
        }

        if (home != null) {
            getFragmentManager().popBackStack(home.getId(), 0);
        } else {
            getFragmentManager().popBackStack(getFragmentManager().getBackStackEntryAt(0).getId(), 0);
        }
    }

    /**
     * Rebuilds the popup's rows every time More is tapped, so they follow the current selection.
     * Each candidate is added only when isActionEnabled passes for its id and its optional
     * ActionCondition reports it available.
     */
    private void populatePopupMenu() {
        List<TransferItem> transferItems = new ArrayList<TransferItem>();
        addMenuItem(
                new TransferItem(0, getContext().getString(R.string.move),
                        R.id.select_menu_move, R.drawable.ic_move), transferItems, null);
        addMenuItem(
                new TransferItem(0, getContext().getString(R.string.copy),
                        R.id.select_menu_copy, R.drawable.ic_copy), transferItems, null);
        addMenuItem(
                new TransferItem(0, getContext().getString(R.string.rename),
                        R.id.select_menu_rename, R.drawable.ic_rename), transferItems, null);
        // Open As is built with 1 as its first argument. When it is not added, the item added last
        // so far gets state 1 in its place. With move, copy and rename all allowed, rename gets
        // it; with none added, nothing changes.
        if (!addMenuItem(
                new TransferItem(1, getContext().getString(R.string.open), R.id.select_menu_open_as, R.drawable.ic_open_as),
                transferItems, FileAction.openAs)) {
            if (transferItems.size() > 0) {
                transferItems.get(transferItems.size() - 1).setState(1);
            }
        }

        addMenuItem(new TransferItem(0, getContext().getString(R.string.properties),
                R.id.select_menu_properties, R.drawable.ic_properties), transferItems, FileAction.properties);
        addMenuItem(new TransferItem(0, getContext().getString(R.string.zip),
                R.id.select_menu_zip, R.drawable.ic_compress), transferItems, FileAction.zip);

        addMenuItem(new TransferItem(0, getContext().getString(R.string.extract_here),
                R.id.select_menu_extract_here, R.drawable.ic_extract), transferItems, FileAction.extractHere);

        // The new list replaces the old one, and the notify call redraws the popup rows.
        popupAdapter.setItems(transferItems);
        popupAdapter.notifyDataSetChanged();
    }

    private void openDirSettings() {
        Fragment settings = new DirSettingsFragment();

        Bundle args = new Bundle();
        // Uses the same "attributes" key that onCreate reads, so the settings fragment receives
        // this shortcut.
        args.putParcelable("attributes", shortcut);

        settings.setArguments(args);
        getSelectionHost().showFragment(settings);
    }

    /**
     * Does nothing before setupQuickActions has run. Hides the quick panel while the popup is
     * open. The anchor is the action mode's More view, which exists only once the mode is shown.
     */
    private void showPopupMenu() {
        // Does nothing before setupQuickActions has run. The anchor is looked up on each show
        // because the More view belongs to the current action mode.
        if (popupMenu != null) {
            popupMenu.setAnchorView(getActivity().findViewById(R.id.select_more));
            popupMenu.show();
            updatePanelVisibility(false);
        }
    }

    private void showNewFolderDialog() {
        // Shortcuts with more than one target get no dialog, so the request is silently dropped.
        if (shortcut.isSingleTarget()) {
            NewFolderDialog.newInstance(shortcut.getSingleTarget())
                    .show(getActivity().getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Reports whether the host's drawer is open, or false when the fragment is detached. While it
     * is true, onPrepareOptionsMenu leaves the manage and bookmark items as they are.
     */
    protected boolean isTopLevel() {
        MainActivity2 mainActivity = (MainActivity2) getActivity();
        return mainActivity != null ? mainActivity.isDrawerOpen() : false;
    }

    /**
     * Asks MainActivity2 whether the host activity was started as a file chooser; the options menu
     * and canCreateFolder depend on it.
     */
    public boolean isChooserMode() {
        return MainActivity2.isFileChooser((BaseActivity) getActivity());
    }

    private void toggleFilter() {
        // After a filter is applied, the subclass hook runs first, then the filter icon switches
        // to on or off according to whether the dialog now holds any filters.
        FilterListener listener = new FilterListener() {

            @Override
            public void onFilterApplied(CloudAccount shortcut) {
                onFilterChanged();
                if (optionsMenu != null) {
                    MenuItem menuFilter = optionsMenu.findItem(R.id.menu_filter);
                    if (menuFilter != null) {
                        menuFilter.setIcon(
                                (filterDialog != null && filterDialog.hasFilters()) ?
                                        R.drawable.ic_filter_on
                                        : R.drawable.ic_filter_off);
                    }
                }
            }
        };
        // The dialog is attached to the activity of the panel the host currently treats as its
        // selection fragment.
        Fragment findFragment = findPanel(getSelectionHost());
        // Acts as a toggle: a dialog that is showing is dismissed, and otherwise a fresh dialog is
        // built for the current shortcut.
        if ((filterDialog != null) && filterDialog.isFilterShown()) {
            filterDialog.dismiss();
        } else {
            filterDialog = FilterDialogFragment.newInstance(shortcut);
            filterDialog.setCallback(listener);
            filterDialog.show(findFragment.getActivity().getSupportFragmentManager(), "AstroFilter");
        }
    }

    /**
     * Empty hook that the filter callback calls before the filter icon is updated.
     */
    public void onFilterChanged() {
    }

    /**
     * Copies the panel's selection before leaving multi-select, so the dialog still receives the
     * files. An IllegalStateException from show is logged instead of crashing. An empty selection
     * only shows a toast.
     */
    private void confirmDelete(FileMenuFragment fragment) {
        ArrayList<FileInfo> fileList = new ArrayList<FileInfo>(fragment.getSelectedFiles());
        if (fileList.size() > 0) {
            fragment.setMultiSelect(false);
            try {
                ConfirmDeleteDialog.newInstance(fileList)
                        .show(fragment.getActivity().getSupportFragmentManager(),
                                "ConfirmDelete");
            } catch (IllegalStateException e) {
                Logs.error(this, e);
            }
        } else {
            Toast.makeText(ASTRO.getAppContext(), R.string.nothing_selected,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void showStorageInfo() {
        StorageInfo.show(getActivity());
    }

    /**
     * Setup the info bar to display information about pending operations in the
     * clip board.
     */
    public void populateInfoBar() {
        if (infoBar == null) {
            return;
        }
        // The icon's tag records which drawable is shown, because a background resource cannot be
        // read back from the view.
        Clipboard.Operation tempClip = Clipboard.getInstance().operation;
        String info = Clipboard.getInstance().describe(getActivity());
        ImageView iconView = (ImageView) infoBar.findViewById(R.id.iv_icon);
        TextView infoView = ((TextView) infoBar.findViewById(R.id.tv_info));
        infoView.setText(info);
        switch (tempClip) {
            case COPY:
                iconView.setBackgroundResource(R.drawable.ic_copy);
                iconView.setTag(R.drawable.ic_copy);
                break;
            case MOVE:
                iconView.setBackgroundResource(R.drawable.ic_move);
                iconView.setTag(R.drawable.ic_move);
                break;
            case DELETE:
            case RENAME:
            case ZIP:
                Logs.error(this, "Implement me!!!!");
                throw new UnimplementedOperationException(
                        "populateInfoBar: Operation " + tempClip.name() + " unimplemented");
            default:
                break;
        }

    }

    /**
     * Return whether or not the activity can create a new folder
     *
     * @return boolean indicating it's possible or not to create a folder in the
     * current location.
     */
    protected boolean canCreateFolder() {
        // False for a missing shortcut, while busy, for search results, in chooser mode, or when
        // isArchive holds. For example, a search shortcut never offers New folder.
        return !(shortcut == null || isBusy() || shortcut.isSearch() || isChooserMode() || isArchive());
    }

    /**
     * Returns the targetUri from the currently assigned shortcut if the
     * shortcuts target is resolved, otherwise an absent value.
     *
     * @return targetUri of this panels {@link CloudAccount}
     */
    public abstract Optional<Uri> getSingleSelectedUri();

    public abstract Optional<CloudAccount> getSelectedOptions();

    /** Reloads the listing; now drops what is cached. */
    public abstract void refresh(boolean now);

    public abstract void refreshList();

    /** Applies the shortcut's view options to the listing. */
    public abstract void updateViewOptions();

    public CloudAccount getShortcut() {
        return shortcut;
    }

    /**
     * Navigates to the fragments parent view.
     */
    public void navigateUp() {
        // A single-target shortcut reopens its resolved target through OpenUtils; any other
        // shortcut simply pops the activity's back stack.
        if (shortcut.isSingleTarget()) {
            OpenUtils.openResolvedTarget((BaseActivity) getActivity(), shortcut);
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public void setSelection(Selectable<Uri, FileInfo> selection) {
        this.selection = selection;
    }

    /**
     * Set the view that will represent the anchor view for this panel.
     *
     * @param anchor
     */
    public void setAnchorView(View anchor) {
        anchorView = anchor;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: the bookmark loader starts first, and setAdapter and setSelectionAnchor
        // come last because they need setSelection and setAnchorView to have been called already.
        super.onActivityCreated(savedInstanceState);
        Logs.verbose(this, "onActivityCreated savedInsanceState:", savedInstanceState);

        ((MainActivity2) getActivity()).onReady(true);

        // initLoader reuses an existing loader with the same id, so bookmark results survive
        // recreation instead of being queried again.
        LoaderManager.getInstance(this).initLoader(861325539, null, new BookmarkLoaderCallbacks());
        /* Restore View properties */
        swipeRefresh = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_refresh);
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
            // A pull-to-refresh shows storage info; the spinner stops when RefreshReceiver
            // receives its broadcast.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    showStorageInfo();
                }
            });
        }

        setMenuResId(R.menu.action_menu);
        setAdapter(selection);
        setSelectionAnchor(anchorView);
    }

    /**
     * A click has been dispatched. User initiated click.
     */
    @Override
    public void onClick(View v) {
        Logs.verbose(this, "onClick v:", v);
        // handleClick sends the click to the host's current panel, which need not be this
        // instance.
        handleClick(this, v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logs.verbose(this, "onCreate savedInstanceState:", savedInstanceState);
        // A saved instance state takes priority over the fragment arguments, so changes made to
        // the shortcut since creation survive recreation.
        if (savedInstanceState != null) {
            shortcut = (CloudAccount) savedInstanceState.getParcelable("attributes");
            Logs.verbose(this, "loading mShorcut from arguments savedInsance:", shortcut);
        } else if (getArguments() != null) {
            shortcut = (CloudAccount) getArguments().getParcelable("attributes");
            Logs.verbose(this, "loading mShorcut from arguments mShortcut:", shortcut);
        }
        // A stored GROUPS view type is rewritten to GRID and written back to the shortcut database
        // right away.
        if (shortcut != null
                && shortcut.getViewOptions().getViewType().equals(FileManagerSettings.ViewType.GROUPS)) {
            shortcut.getViewOptions().setViewType(FileManagerSettings.ViewType.GRID);
            ShortcutManager.updateShortcut(shortcut, DatabaseHelper.getInstance().getWritableDatabase());
        }

        // Guarantees that shortcut is non-null after onCreate, which most methods below rely on.
        if (shortcut == null) {
            Logs.verbose(this, "Creating default mShortcut");
            shortcut = new LocationShortcut();
        }

        setHasOptionsMenu(true);
    }

    /**
     * Inflates the chooser or the normal menu. Then it adds at most one extra entry, checked in
     * this order: the SMB network submenu, USB eject when the memory-card settings screen can be
     * resolved, or cloud Logout. The string resources double as item ids and are matched in
     * onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Logs.verbose(this, "onCreateOptionsMenu  menu:", menu);
        if (isChooserMode()) {
            inflater.inflate(R.menu.file_panel_chooser_menu, menu);
        } else {
            inflater.inflate(R.menu.file_panel_menu, menu);
            Logs.verbose(this, "onCreateOptionsMenu after inflate");
        }
        optionsMenu = menu;
        if (isSambaTarget()) {
            SubMenu network = menu.addSubMenu(0, R.string.network_text, 0,
                    R.string.network_text);
            inflater.inflate(R.menu.file_panel_samba_submenu, network);
        } else if (shortcut.hasCategory(SearchConfig.SearchType.USB_LOCATION)
                && FileUtils.canResolveIntent(getContext(),
                new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS))) {
            menu.add(0, R.string.usb_eject, 0, R.string.usb_eject).setIcon(R.drawable.ic_eject);
        } else if (isCloudTarget()) {
            menu.add(0, R.string.logout, 0, R.string.logout).setIcon(R.drawable.ic_eject);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((SelectionMenuBar) getActivity().findViewById(R.id.selected_menu)).setButtonOnClickListener(this);
        setupQuickActions();
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch falls through to return false, so the framework keeps dispatching the item
        // to other handlers.
        switch (item.getItemId()) {
            case android.R.id.home:
                Logs.verbose(this, "home");
                navigateUp();
                break;
            case R.id.menu_bookmark:
                Logs.verbose(this, "create_shortcut");
                toggleBookmark(shortcut);
                break;
            case R.id.menu_filter:
                toggleFilter();
                break;
            case R.id.menu_new_folder:
                createNewFolder();
                break;
            case R.id.menu_dir_settings:
                openDirSettings();
                break;
            case R.string.usb_eject:
                startActivity(new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS));
                break;
            case R.string.logout:
                // An existing dialog found by its tag is reused. Its listener is set again in
                // every case, so the result comes back to this fragment.
                BaseDialogFragment d = (CloudLogoutDialog) getFragmentManager().findFragmentByTag("CloudLogout");
                if (d == null) {
                    String service = getString(CloudLabels.labelRes(shortcut.getSingleTarget().getScheme()));
                    d = CloudLogoutDialog.newInstance(service);
                }

                d.setListener(this);
                d.show(getFragmentManager(), "CloudLogout");
                break;
            case R.id.menu_select_all:
                // After selecting all, the panel enters multi-select and the adapter is told to
                // redraw.
                FileAction.selectAll.execute(this);
                setMultiSelect(true);
                selection.notifyDataSetChanged();
                break;
            case R.id.menu_refresh:
                Logs.verbose(this, "refresh clicked");
                showStorageInfo();
                break;
            case R.id.menu_search:
                Action.loadAndShowAds("click_btn_1");
                SearchFragment.openSearch(getSelectionHost(), shortcut.getUri());
                break;
            case R.id.menu_samba_change_login:
                // Builds login arguments from the parsed SMB target and submits them as a
                // background job with no callback.
                SambaLoginHelper.Args args = SambaLoginHelper.create(SmbUris.parse(shortcut.getSingleTarget()));
                JobManager.submit(getActivity(), args, null);
                break;
            case R.id.dump_shortcut_db:
                DatabaseHelper.dumpDatabase(getContext());
                break;
            case R.id.dump_index_db:
                FileIndexDatabase.backupIndex(getContext());
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the three receivers registered in onResume, so no broadcast reaches a paused
        // fragment.
        refreshReceiver.b();
        deleteReceiver.b();
        shortcutReceiver.b();
        if (filterDialog != null && filterDialog.isFilterShown()) {
            filterDialog.dismiss();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Logs.verbose(this, "onPrepareOptionsMenu menu:", menu);

        // New folder is removed whenever canCreateFolder is false; the item comes back only when
        // the menu is inflated again.
        if (shortcut != null && !canCreateFolder()) {
            menu.removeItem(R.id.menu_new_folder);
        }

        if (!isTopLevel()) {
            MenuItem manageItem;
            // Exactly one manage item is promoted to the action bar: searches for search
            // shortcuts, bookmarks for bookmark shortcuts, and locations otherwise.
            if (shortcut.hasCategory(SearchConfig.SearchType.SEARCH)) {
                manageItem = menu.findItem(R.id.menu_manage_searches);
            } else if (shortcut.hasCategory(SearchConfig.SearchType.NAV_BOOKMARK)) {
                manageItem = menu.findItem(R.id.menu_manage_bookmarks);
            } else {

                manageItem = menu.findItem(R.id.menu_manage_locations);
            }
            if (manageItem != null) {
                Logs.verbose(this, "ManageItem:", manageItem.getTitle(), " show as action");
                MenuHelper.setShowAsAction(manageItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
            } else {
                Logs.verbose(this, "ManageItem:null");
            }
            MenuItem bookmark = menu.findItem(R.id.menu_bookmark);
            if (bookmark != null) {
                // Search shortcuts cannot be bookmarked; for the others, the title and icon come
                // from FileAction.bookmark and reflect the current bookmark state.
                bookmark.setVisible(!getShortcut().hasCategory(SearchConfig.SearchType.SEARCH));
                bookmark.setTitle(FileAction.bookmark.getTitle(this));
                bookmark.setIcon(FileAction.bookmark.getIcon(this));
            }
        }

        // Both database dump items stay in the menu resource but are always hidden here.
        if (menu.findItem(R.id.dump_index_db) != null) {
            menu.findItem(R.id.dump_index_db).setVisible(false);
        }

        if (menu.findItem(R.id.dump_shortcut_db) != null) {
            menu.findItem(R.id.dump_shortcut_db).setVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register broadcasts
        refreshReceiver.a();
        deleteReceiver.a();
        shortcutReceiver.a();

        // Restores the multi-select state kept in the shortcut, which onSaveInstanceState
        // persists.
        setMultiSelect(shortcut.isMultiSelect());
        if (shortcut.getPanelMode().equals(FilePanelContract.Mode.BROWSE) && Clipboard.getInstance() != null) {
            // Inside this branch the argument is always true, so the paste bar appears whenever a
            // browse panel resumes with a clipboard present.
            showPastePanel(Clipboard.getInstance() != null);
        }

        ((MainActivity2) getActivity()).onReady(true);
        if (selectionListener != null) {
            // The FAB creates a folder only while this fragment is started; onStop removes the
            // listener again.
            selectionListener.setFabClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createNewFolder();
                }
            });
        }

        // A USB location is closed immediately when the "firststart" preferences hold no
        // "usb.device.path" entry.
        if (shortcut.hasCategory(SearchConfig.SearchType.USB_LOCATION) && !getSelectionHost().getSharedPreferences("firststart",
                Context.MODE_PRIVATE).contains("usb.device.path")) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState == null) {
            return;
        }
        if (shortcut != null) {
            // Stores the selected URIs in the shortcut before saving it, so the selection can be
            // restored with the shortcut.
            shortcut.setInflateSelected(getSelectedUris());
            outState.putParcelable("attributes", shortcut);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (selectionListener != null) {
            selectionListener.setFabClickListener(null);
        }
    }

    /**
     * Returns a new list each time, which is empty when no selection source is set, so callers may
     * change it freely.
     */
    public ArrayList<FileInfo> getSelectedFiles() {
        ArrayList<FileInfo> ret = new ArrayList<>();
        if (selection != null) {
            ret.addAll(selection.getSelectedItems());
        }
        return ret;
    }

    public FileSystemFlags getSelectedFileSet() {
        return new FileSystemFlags(getSelectedFiles());
    }

    public ArrayList<Uri> getSelectedUris() {
        ArrayList<Uri> ret = new ArrayList<>();
        if (selection != null) {
            ret.addAll(selection.getSelectedKeys());
        }
        return ret;
    }

    public void onSelectionChanged(boolean change) {

    }

    /**
     * Every child of the panel is cast to ImageView, so the panel may hold only ImageViews.
     * Select-all is skipped and stays usable with nothing selected. mutate keeps the tint from
     * reaching other views that share the same drawable.
     */
    private void setQuickActionsEnabled(boolean enable) {
        if (quickActionsPanel != null) {
            for (int i = 0; i < quickActionsPanel.getChildCount(); i++) {
                ImageView view = (ImageView) quickActionsPanel.getChildAt(i);
                if (view.getId() == R.id.select_menu_select_all) {
                    continue;
                }
                Drawable navigationButton = view.getDrawable().mutate();
                if (enable) {
                    navigationButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                } else {
                    navigationButton.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                }
                view.setEnabled(enable);
                view.setImageDrawable(navigationButton);
            }
        }
    }

    /**
     * The panel shows only when visibility is requested and the popup is closed. Calling it with
     * true while the popup is open still hides the panel.
     */
    private void updatePanelVisibility(boolean visibility) {
        if (quickActionsPanel != null) {
            boolean isShowing = popupMenu != null && popupMenu.isShowing();
            quickActionsPanel.setVisibility((visibility && !isShowing) ? View.VISIBLE : View.GONE);
        }
    }

    public void attachPanel(FileMenuFragment fragment) {
        onPanelAttached(fragment);
    }

    /**
     * Passes the count to the popup header. A count of 0 disables copy, delete and the quick
     * actions; More stays enabled in both cases.
     */
    protected void updateSelectionCount(int count) {
        popupAdapter.setSelectionCount(count);
        if (count == 0) {
            setItemEnabled(findMenuItem(R.id.select_menu_copy), false);
            setItemEnabled(findMenuItem(R.id.select_menu_delete), false);
            setItemEnabled(findMenuItem(R.id.select_more), true);
            setQuickActionsEnabled(false);
        } else {
            setItemEnabled(findMenuItem(R.id.select_menu_copy), true);
            setItemEnabled(findMenuItem(R.id.select_menu_delete), true);
            setItemEnabled(findMenuItem(R.id.select_more), true);
            setQuickActionsEnabled(true);
        }
    }

    /**
     * Shows or hides the paste bar and the clipboard info bar.
     */
    public void showPastePanel(boolean show) {
        Logs.verbose(this, "showPastePanel");
        // Showing the paste bar ends multi-select first, so the selection bar and the paste bar
        // are never up together.
        if (show) {
            setMultiSelect(false);
        }
        final LinearLayout pasteBar = (LinearLayout) getActivity().findViewById(R.id.ll_paste_bar);
        infoBar = (LinearLayout) getActivity().findViewById(R.id.ll_info_bar);
        if (infoBar != null) {
            infoBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (pasteBar != null) {
            pasteBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (!show) {
            return;
        }
        // The rest only runs when showing: it fills the info bar, raises the FAB above both bars
        // and wires Cancel and Paste.
        populateInfoBar();
        if (pasteBar != null) {
            View view = getView();
            if (view != null) {
                // Measures both bars against the fragment view's size, so their heights are known
                // before the next layout pass.
                pasteBar.measure(view.getWidth(), view.getHeight());
                infoBar.measure(view.getWidth(), view.getHeight());
            }
            // For example, a 56-pixel paste bar plus a 40-pixel info bar raises the FAB by 96
            // pixels; the same amount is passed to hideFab later.
            final float barsHeight = pasteBar.getMeasuredHeight() + infoBar.getMeasuredHeight();
            if (selectionListener != null) {
                selectionListener.raiseFab(barsHeight);
            }
            ((Button) pasteBar.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pasteBar.setVisibility(View.GONE);
                    infoBar.setVisibility(View.GONE);
                    // Cancel discards the pending clipboard, so a later onResume shows no paste
                    // bar.
                    Clipboard.setInstance((Clipboard) null);
                    if (selectionListener != null) {
                        selectionListener.setFabVisible(canCreateFolder());
                        selectionListener.hideFab(barsHeight);
                    }
                }
            });
            ((Button) pasteBar.findViewById(R.id.btn_paste)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logs.verbose(this, "btnPaste clicked");
                    // Paste travels through handleClick and dispatchAction to attachPanel. The
                    // bars are hidden only when a panel actually took the click.
                    if (handleClick(FileMenuFragment.this, v)) {
                        pasteBar.setVisibility(View.GONE);
                        infoBar.setVisibility(View.GONE);
                    }
                    if (selectionListener != null) {
                        selectionListener.setFabVisible(canCreateFolder());
                        selectionListener.hideFab(barsHeight);
                    }
                }
            });
        }
    }

    public void requestCopy(FileMenuFragment fragment) {
        setClipboard(fragment, Clipboard.Operation.COPY);
    }

    /**
     * The title is built from the shortcut token, so panels for the same location get equal
     * titles; without a shortcut it is null.
     */
    @Override
    public String getTitle() {
        if (shortcut != null) {
            return "FileMenuFragment:" + shortcut.getToken();
        }
        return null;
    }

    @Override
    protected void onSelectionChanged() {
        super.onSelectionChanged();
        // Multi-select simply follows whether anything is selected, and the action items are then
        // enabled or disabled by the count.
        if (getSelectedFiles().size() > 0) {
            setMultiSelect(true);
        } else {
            setMultiSelect(false);
        }
        updateSelectionCount(getSelectedFiles().size());
    }

    /**
     * Each listed action requires its own flag bit across the selected files. For example, a
     * selection without bit 8 keeps Rename out of the popup. Ids not listed are always allowed.
     */
    private boolean isActionEnabled(int resId) {
        switch (resId) {
            case R.id.select_menu_copy:
                return getSelectedFileSet().hasFlag(4);
            case R.id.select_menu_move:
                return getSelectedFileSet().hasFlag(1);
            case R.id.select_menu_rename:
                return getSelectedFileSet().hasFlag(8);
            case R.id.select_menu_zip:
                return getSelectedFileSet().hasFlag(16);
        }
        return true;
    }

    private boolean handleClick(FileMenuFragment instance, View v) {
        FragmentActivity activity = instance.getActivity();
        // When the fragment is detached, the activity is taken from the clicked view's context,
        // but only if that context is a BaseActivity.
        if (activity == null) {
            Context c = v.getContext();
            if (c != null && c instanceof BaseActivity) {
                activity = (BaseActivity) c;
            }
        }
        // The action goes to the host's current selection fragment, so a click on a shared bar
        // acts on whichever panel is active. It returns true only when such a panel exists.
        final FileMenuFragment fragment = findPanel((BaseActivity) activity);
        if (fragment != null && v != null) {
            Logs.verbose(this, "handleClick fragment:", fragment, "  v:", v);
            dispatchAction(fragment, v.getId());
            return true;
        }
        return false;
    }

    public void requestFileInfo(FileMenuFragment fragment) {
        showFileInfoDialogs(fragment);
    }

    /**
     * Only More, Delete and Copy have icons mapped here; setItemEnabled fetches them so it can
     * tint them.
     */
    private Drawable getActionIcon(int resId) {
        int res = 0;
        switch (resId) {
            case R.id.select_more:
                res = R.drawable.ic_more_dark;
                break;
            case R.id.select_menu_delete:
                res = R.drawable.delete;
                break;
            case R.id.select_menu_copy:
                res = R.drawable.ic_copy;
                break;
        }

        return getResources().getDrawable(res);
    }

    public void requestDelete(FileMenuFragment fragment) {
        confirmDelete(fragment);
    }

    private static void showFileInfoDialogs(FileMenuFragment fragment) {
        List<FileInfo> fileList = new ArrayList<FileInfo>();
        fileList.addAll(fragment.getSelectedFiles());
        if (fileList.size() > 0) {
            // Multi-select ends before the dialogs open, as in confirmDelete.
            fragment.setMultiSelect(false);
            // at most five dialogs are opened at once
            int size = fileList.size() > 5 ? 5 : fileList.size();
            // With eight files selected, i runs from 0 to 4, so only the first five files get a
            // dialog, each under the tag "dialog".
            for (int i = 0; i < size; i++) {
                try {
                    FileInfoDialog.newInstance(fileList.get(i)).show(
                            fragment.getSelectionHost().getSupportFragmentManager(),
                            "dialog");
                } catch (IllegalStateException ex) {
                    Logs.error("FileMenuFragment", ex.getMessage(), ex);
                }
            }
        } else {
            Toast.makeText(ASTRO.getAppContext(), R.string.nothing_selected,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        super.onCreateActionMode(mode, menu);
        // One provider is kept for the fragment's lifetime, so repeated action modes share it.
        if (actionModeCallback == null) {
            actionModeCallback = new ActionMenuProvider(getActivity(), this);
        }

        MenuItem more = menu.findItem(R.id.select_more);
        MenuHelper.setActionProvider(more, actionModeCallback);
        // More is pinned to the action bar because it anchors the popup list shown by
        // showPopupMenu.
        more.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Returns true only for actions that consumed the selection, as decided in dispatchAction.
        return dispatchAction(this, item.getItemId());
    }

    @Override
    public void onMenuClick(View menuView) {
        // Closes the popup first; its dismiss listener then brings back the quick-actions panel.
        popupMenu.dismiss();
        dispatchAction(this, menuView.getId());
    }

    public void requestMove(FileMenuFragment fragment) {
        setClipboard(fragment, Clipboard.Operation.MOVE);
    }

    public void setAllSelected(boolean state) {
        if (state) {
            selection.selectAll();
        } else {
            selection.clearSelection();
        }
    }

    public void setMultiSelect(boolean state) {
        // The flag is stored in the shortcut, which onSaveInstanceState saves and onResume
        // reapplies; the quick panel follows the same state.
        shortcut.setMultiSelect(state);
        updatePanelVisibility(state);
    }

    @Override
    public void onDialogAction(String tag, DialogCallback.ButtonType action) {
        // Only a positive answer to the "CloudLogout" dialog starts a logout; every other tag or
        // button is ignored.
        if ("CloudLogout".equals(tag) && action.equals(DialogCallback.ButtonType.Positive)) {
            logoutCloud();
        }
    }

    public static FileMenuFragment findPanel(BaseActivity activity) {
        // Yields null when the host's selection fragment is not a file panel, and handleClick then
        // ignores the click.
        BaseSelectionFragment fragment = activity.getSelectionFragment();
        if (fragment instanceof FileMenuFragment) {
            return (FileMenuFragment) fragment;
        } else {
            return null;
        }
    }

    public interface FilterListener {
        public void onFilterApplied(CloudAccount shortcut);
    }

    public void toggleBookmark(CloudAccount shortcut) {
        // Shortcuts that are not editable are left unchanged. A bookmarked one is deleted by URI.
        // Otherwise it is tagged NAV_BOOKMARK, given a label, icon type and timestamp, inserted,
        // and confirmed with a toast.
        if (!shortcut.isEditable()) {
            Logs.verbose(this, "Shortcut not editable");
            return;
        }

        if (shortcut.isBookmark()) {
            ShortcutManager.deleteByUri(shortcut.getUri());
        } else {
            shortcut.addCategory(SearchConfig.SearchType.NAV_BOOKMARK);
            // A label is made up only when none is set. When resolveName returns non-null,
            // setLabelName is not called here. Otherwise a single target uses its last path
            // segment, for example "Music" from /sdcard/Music, and anything else gets a fixed
            // placeholder.
            if (shortcut.getLabelName() == null) {
                if (shortcut.resolveName(getActivity()) == null) {
                    if (shortcut.isSingleTarget()) {
                        shortcut.setLabelName(shortcut.getSingleTarget().getLastPathSegment());
                    } else {
                        shortcut.setLabelName("SHORTCUT NAME");
                    }
                }
            }
            try {
                // A NullPointerException while deriving the icon type is swallowed, so the
                // bookmark is still saved, just without an icon type.
                shortcut.setIconType(FileIcons.getIconType(shortcut.getMimeType()));
            } catch (NullPointerException e) {
            }
            shortcut.setTimeStamp(System.currentTimeMillis());
            ShortcutManager.insertShortcut(shortcut, DatabaseHelper.getInstance().getWritableDatabase(), false);

            Toast.makeText(ASTRO.getAppContext(), R.string.favorite_saved,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The single router for every action source. popupAction marks actions that use up the
     * selection. Select-all, More and unknown ids leave it false, so the selection is kept and
     * false is returned. Note that Rename opens file info dialogs through requestFileInfo.
     */
    private boolean dispatchAction(FileMenuFragment fragment, int action) {
        boolean popupAction = true;

        switch (action) {
            case R.id.menu_bookmark:
                bookmarkSelection();
                break;
            case R.id.select_menu_delete:
                requestDelete(fragment);
                break;
            case R.id.select_menu_copy:
                requestCopy(fragment);
                break;
            case R.id.select_menu_move:
                requestMove(fragment);
                break;
            case R.id.select_menu_rename:
                requestFileInfo(fragment);
                break;
            case R.id.select_menu_extract:
                FileAction.extract.execute(this);
                break;
            case R.id.select_menu_extract_here:
                FileAction.extractHere.execute(this);
                break;
            case R.id.select_menu_open_as:
                FileAction.openAs.execute(this);
                break;
            case R.id.select_menu_properties:
                FileAction.properties.execute(this);
                break;
            case R.id.select_menu_share:
                FileAction.share.execute(this);
                break;
            case R.id.select_menu_zip:
                FileAction.zip.execute(this);
                break;
            case R.id.btn_paste:
                attachPanel(fragment);
                break;
            case R.id.select_menu_select_all:
                FileAction.selectAll.execute(this);
                popupAction = false;
                break;
            case R.id.select_more:
                populatePopupMenu();
                showPopupMenu();
                popupAction = false;
                break;
            default:
                popupAction = false;
        }

        if (popupAction) {
            // Safe to clear here: copy and move have already put the files into the clipboard, and
            // delete has passed its own copy to the dialog.
            selection.clearSelection();
        }

        return popupAction;
    }

    private void setClipboard(FileMenuFragment fragment, Clipboard.Operation operation) {
        List<FileInfo> fileList = new ArrayList<FileInfo>();
        fileList.addAll(fragment.getSelectedFiles());
        // The shared clipboard is replaced in every case, even with an empty list; only showing
        // the paste panel depends on the count.
        Clipboard.setInstance(new Clipboard(operation, fileList));
        if (fileList.size() > 0) {
            fragment.setMultiSelect(false);
            fragment.showPastePanel(true);
        } else {
            Toast.makeText(ASTRO.getAppContext(), R.string.nothing_selected,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Listens on StorageInfo's filter. Each broadcast runs the onSelectionChanged(boolean) hook
     * and stops the pull-to-refresh spinner.
     */
    private final class RefreshReceiver extends BroadcastHelper {
        public void a() {
            IntentFilter filter = StorageInfo.createFilter();
            registerReceiver(getActivity(), this, filter);
        }

        public void b() {
            unregisterReceiver(getActivity(), this);
        }

        @Override
        protected void onBroadcast(PreferenceProvider context, Intent intent) {
            // This boolean overload is an empty hook in this class, so here only the spinner reset
            // has an effect.
            FileMenuFragment.this.onSelectionChanged(true);

            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    private boolean addMenuItem(TransferItem menuItem, List<TransferItem> items,
                                ActionCondition<FileMenuFragment> ctx) {
        // A null condition means only the flag check in isActionEnabled applies.
        if (isActionEnabled(menuItem.getPriority()) && (ctx == null || ctx.isAvailable(this))) {
            items.add(menuItem);
            return true;
        }
        return false;
    }

    private void setItemEnabled(MenuItem item, boolean state) {
        if (item != null) {
            // A fresh icon is fetched on every call, so re-enabling drops an earlier gray tint;
            // mutate keeps the tint off other users of the drawable.
            Drawable icon = getActionIcon(item.getItemId());
            if (!state) {
                icon.mutate().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
            }

            item.setEnabled(state);
            item.setIcon(icon);
        }
    }

    /**
     * Reads the "delete.completed" extra, treating a missing extra as false. A completed delete
     * calls onDeleteCompleted; any other delete broadcast only runs the selection hook.
     */
    private final class DeleteCompleteReceiver extends BroadcastHelper {
        public void a() {
            BroadcastHelper.registerReceiver(getActivity(), this,
                    DeleteCompleteFilters.create());
        }

        public void b() {
            unregisterReceiver(getActivity(), this);
        }

        @Override
        protected void onBroadcast(PreferenceProvider context, Intent intent) {
            boolean complete = intent.getBooleanExtra("delete.completed", false);

            Logs.verbose("DeleteListener",
                    String.format(Locale.CANADA, "<-> onReceive(Delete complete: %s)",
                            complete));
            if (complete) {
                onDeleteCompleted();
            } else {
                onSelectionChanged(true);
            }
        }
    }

    private class ShortcutRemovedReceiver extends BroadcastHelper {
        public void a() {
            IntentFilter filter = new IntentFilter(ShortcutManager.deletedAction);
            BroadcastHelper.registerReceiver(getActivity(), this, filter);
        }

        public void b() {
            unregisterReceiver(getActivity(), this);
        }

        @Override
        protected void onBroadcast(PreferenceProvider context, Intent intent) {
            String uriExtra = intent.getStringExtra(ShortcutManager.uriExtra);
            // Broadcasts without the URI extra are ignored entirely.
            if (uriExtra == null) {
                return;
            }
            Uri removedShortcutTarget = Uri.parse(uriExtra);

            Uri shortcutUri = shortcut.getUri();
            if (shortcutUri != null && uriExtra.equals(shortcutUri.toString())) {
                shortcut.setBookmark(false);
            }
            String scheme = removedShortcutTarget.getScheme();
            String authority = removedShortcutTarget.getAuthority();

            if (!suppressRemovedToast && (
                    (scheme != null && scheme.equals("file")) ||
                            (authority != null && authority.length() > 0))
                    )
                Toast.makeText(ASTRO.getAppContext(), R.string.favorite_removed, Toast.LENGTH_LONG)
                        .show();
        }
    }

    /**
     * Loads the stored bookmarks through a JobLoader that also watches
     * ShortcutManager.shortcutsUri, and keeps the bookmark flag and database id of shortcut in
     * step with them.
     */
    private class BookmarkLoaderCallbacks implements
            JobLoader.JobLoaderCallbacks<ShortcutListJob.Result> {

        @Override
        public void onLoadFinished(Loader<Optional<ShortcutListJob.Result>> loader,
                                   Optional<ShortcutListJob.Result> results) {
            // An absent result leaves both the list and the flag as they were.
            if (results.isPresent()) {
                String shortcutToken = shortcut.getToken();
                bookmarks = (ImmutableList<CloudAccount>) results.get().shortcuts;
                for (CloudAccount bookmark : bookmarks) {
                    Logs.verbose(this, "onLoadFinished shortcut:", bookmark.getUri());
                    // The first bookmark with a matching token wins: the flag and database id are
                    // copied and the loop ends; with no match the flag is cleared.
                    if (bookmark.getToken().equals(shortcutToken)) {
                        shortcut.setBookmark(true);
                        shortcut.setDatabaseId(bookmark.getDatabaseId());
                        return;
                    }
                }
                shortcut.setBookmark(false);
            }
        }

        @Override
        public JobLoader<ShortcutListJob.Result> onCreateLoader(int loaderId, Bundle args) {
            JobLoader<ShortcutListJob.Result> loader = new JobLoader<ShortcutListJob.Result>(
                    getActivity(),
                    ShortcutListJob.createArgs(ShortcutListJob.Type.BOOKMARKS));
            loader.addUris(ShortcutManager.shortcutsUri);
            return loader;
        }

        /**
         * Nothing is released here, so bookmarks keeps the last delivered list.
         */
        @Override
        public void onLoaderReset(Loader<Optional<ShortcutListJob.Result>> loader) {
        }

    }
}

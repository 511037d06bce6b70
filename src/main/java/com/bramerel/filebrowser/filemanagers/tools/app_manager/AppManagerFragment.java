/*
 * Runs the app manager screen with two tabs: installed apps and backed-up APK files. A loader runs
 * BackupAppsScanJob on the backup folder URI from preferences, and onLoadFinished splits the
 * result into installed, backed-up and updatable lists that feed one shared adapter. Tab clicks,
 * sorting, the list/grid toggle and selection actions all work on that adapter, while currentTab
 * and the two scroll positions decide which list is shown and where. Install, delete and backup
 * actions set shouldDestroyLoader so that the next loadApps or reload starts a fresh scan instead
 * of reusing the cached loader result. Broadcast receivers are registered in onResume and
 * unregistered in onPause, and each of their broadcasts triggers a rescan.
 */
package com.bramerel.filebrowser.filemanagers.tools.app_manager;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Optional;
import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.activities.GatedUsageAccessPermissionActivity;
import com.bramerel.filebrowser.filemanagers.gui.CopyJobFeedback;
import com.bramerel.filebrowser.filemanagers.gui.DimensionUtils;
import com.bramerel.filebrowser.filemanagers.gui.view.SortPopupWindow;
import com.bramerel.filebrowser.filemanagers.gui.widget.ReloadIntentFilter;
import com.bramerel.filebrowser.filemanagers.gui.widget.UpdateIntentFilter;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundTask;
import com.bramerel.filebrowser.filemanagers.jobs.JobException;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;
import com.bramerel.filebrowser.filemanagers.util.StringHelper;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.BackupRequestFactory;
import unnamed.BaseDialogFragment;
import unnamed.BroadcastHelper;
import unnamed.ConfirmDeleteDialog;
import unnamed.DialogCallback;
import unnamed.DialogListener;
import unnamed.ItemClickListener;
import unnamed.SpacingItemDecoration;
import unnamed.JobLoader;
import unnamed.Logs;
import unnamed.MimeType;
import unnamed.PreferenceProvider;
import unnamed.RenameJob;
import unnamed.TitledFragment;
import unnamed.UapUtils;
import unnamed.BaseSelectionFragment;
import unnamed.UnusedAppsHelper;
import androidx.loader.content.Loader;

public class AppManagerFragment extends BaseSelectionFragment
        implements JobLoader.JobLoaderCallbacks<BackupAppsScanJob.ScanResult>, AppManagerMarker, TitledFragment, DialogListener, SortPopupWindow.OnSortSelectedListener {

    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in onCreate and
     * onCreateView.
     */
    private static final String KEY_STATE_SORT = "com.filemanager.explorer.SORT_STATE";
    private static final String KEY_STATE_VIEW_TYPE = "com.filemanager.explorer.VIEW_TYPE";
    private static final String KEY_STATE_GRID = "com.filemanager.explorer.GRID_STATE";
    private static final String KEY_STATE_SELECTED_LIST = "com.filemanager.explorer.SELECTED_LIST";
    private static final String KEY_STATE_TAB = "com.filemanager.explorer.CURRENT_TAB_ID";
    private static final String KEY_STATE_DESTROY_LOADER = "com.filemanager.explorer.SHOULD_DESTROY_LOADER";
    private static final String KEY_STATE_SCROLL_POS1 = "com.filemanager.explorer.GRID_VIEW_SCROLL_POS1";
    private static final String KEY_STATE_SCROLL_POS2 = "com.filemanager.explorer.GRID_VIEW_SCROLL_POS2";

    // Tab ids of the installed and backed up app lists
    private static final int TAB_INSTALLED_APP_ID = 2;
    /**
     * Only these two ids are handled by selectTab and restoreScrollPosition; any other value is
     * drawn like the installed tab by selectTab, and restoreScrollPosition ignores it.
     */
    private static final int TAB_BACKUP_APP_ID = 3;

    /**
     * The single adapter for both tabs; switching tabs clears it and refills it with the other
     * list rather than swapping adapters.
     */
    private AppManagerAdapter adapter3;
    private RecyclerView gridView;
    private RelativeLayout loadingContainer;
    private TextView itemCount;
    private ImageView sortOptions;
    private ImageView viewOptions;
    /**
     * When true, startLoader destroys loader 0 before initLoader, forcing a new scan instead of
     * redelivering the cached result; reset to false after a successful start in loadApps.
     */
    private boolean shouldDestroyLoader;
    /**
     * Records whether usage access was missing when the view was created, so loadApps can detect a
     * later grant and rescan once.
     */
    private boolean usageAccessPending;
    private TextView unusedMessage;
    private TextView subtitle;

    private ArrayList<AppInfo> installedApps;
    private ArrayList<AppInfo> backedUpApps;
    /**
     * Replaced by an empty list on each loadApps and filled in onLoadFinished; startUpdateJob
     * reads it.
     */
    private ArrayList<AppInfo> updatableApps;
    /**
     * Selection restored from saved state and pushed into the adapter by setupTabs; stays empty
     * when nothing was selected at save time.
     */
    private ArrayList<AppInfo> selectedApps;
    private LoaderManager loaderManager;
    private RecyclerView.ItemDecoration itemDecoration;
    private GridLayoutManager gridLayoutManager;
    /**
     * A value of -1 means no saved position, and restoreScrollPosition then leaves the list where
     * it is.
     */
    private int scrollPosInstalled = -1;
    private int scrollPosBackup = -1;

    /**
     * Read once in onCreate, so a flag written by onStop affects only the next creation of this
     * fragment.
     */
    private boolean screenLaunched;
    private int currentTab;
    private RelativeLayout tab1;
    private RelativeLayout tab2;
    private ImageView tab1Icon;
    private ImageView tab2Icon;
    private RelativeLayout infoContainer;
    private TextView title;
    private int unusedCount;
    private SortPopupWindow sortMenu;
    private SortPopupWindow.SortOption sortState;
    private FileManagerSettings.ViewType viewType;
    private final UpdateReceiver appChangeReceiver = new UpdateReceiver();
    private final ReloadReceiver reloadReceiver = new ReloadReceiver();

    /**
     * Defaults are size sorting and list view; a saved Bundle overrides both with the values
     * onSaveInstanceState stored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sortState = SortPopupWindow.SortOption.SIZE_APP_MANAGER;
        viewType = FileManagerSettings.ViewType.LIST;
        if (savedInstanceState != null) {
            sortState = (SortPopupWindow.SortOption) savedInstanceState.getSerializable(KEY_STATE_SORT);
            viewType = (FileManagerSettings.ViewType) savedInstanceState.getSerializable(KEY_STATE_VIEW_TYPE);
        }
        SharedPreferences preferences = FileManagerSettings.getPreferences();
        screenLaunched = preferences.getBoolean("app_mgr_screen_launched", false);
    }

    /**
     * Builds fresh empty lists before any scan result arrives, so tab counts and selectTab work on
     * empty data until onLoadFinished replaces them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_manager_fragment_layout, container, false);
        setHasOptionsMenu(true);

        installedApps = new ArrayList<>();
        backedUpApps = new ArrayList<>();
        selectedApps = new ArrayList<>();
        loaderManager = LoaderManager.getInstance(this);

        View tabBar = view.findViewById(R.id.tab_bar);
        tabBar.setVisibility(View.VISIBLE);
        tab1 = view.findViewById(R.id.tab_1);
        tab2 = view.findViewById(R.id.tab_2);
        tab1Icon = tab1.findViewById(R.id.tab_icon);
        tab2Icon = tab2.findViewById(R.id.tab_icon);
        infoContainer = view.findViewById(R.id.rl_info_container);
        title = view.findViewById(R.id.tv_title);
        subtitle = view.findViewById(R.id.tv_subtitle);
        gridView = view.findViewById(R.id.grid_view);
        loadingContainer = view.findViewById(R.id.loading_container);
        itemCount = view.findViewById(R.id.item_count);
        sortOptions = view.findViewById(R.id.sort_options);
        viewOptions = view.findViewById(R.id.view_options);
        unusedMessage = view.findViewById(R.id.tv_unused_message);

        // The adapter is built here, before setupSortButton and setupTabs use it, because both
        // configure it.
        adapter3 = new AppManagerAdapter(getActivity(), screenLaunched);
        // Both the adapter's last-used flag and the LAST_USED sort entry in setupSortButton follow
        // the same isUsageAccessMissing result.
        adapter3.setHideLastUsed(isUsageAccessMissing());

        usageAccessPending = isUsageAccessMissing();

        itemDecoration = new SpacingItemDecoration(getContext(), R.dimen.padding_1x);

        // Starts with one column; applyViewType later sets the real span count for the view type
        // and orientation.
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        gridView.setLayoutManager(gridLayoutManager);

        // Default tab, overridden below when the saved Bundle carries a tab id.
        currentTab = TAB_INSTALLED_APP_ID;

        // Each key is checked on its own because onSaveInstanceState writes some keys only
        // conditionally, such as the selection list when nothing is selected.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_STATE_GRID)) {
                Parcelable gridState = savedInstanceState.getParcelable(KEY_STATE_GRID);
                gridView.getLayoutManager().onRestoreInstanceState(gridState);
            }
            if (savedInstanceState.containsKey(KEY_STATE_SELECTED_LIST)) {
                selectedApps = (ArrayList<AppInfo>) savedInstanceState.getSerializable(KEY_STATE_SELECTED_LIST);
            }
            if (savedInstanceState.containsKey(KEY_STATE_TAB)) {
                currentTab = savedInstanceState.getInt(KEY_STATE_TAB);
            }
            if (savedInstanceState.containsKey(KEY_STATE_DESTROY_LOADER)) {
                shouldDestroyLoader = savedInstanceState.getBoolean(KEY_STATE_DESTROY_LOADER);
            }
            if (savedInstanceState.containsKey(KEY_STATE_SCROLL_POS1)) {
                scrollPosInstalled = savedInstanceState.getInt(KEY_STATE_SCROLL_POS1);
            }
            if (savedInstanceState.containsKey(KEY_STATE_SCROLL_POS2)) {
                scrollPosBackup = savedInstanceState.getInt(KEY_STATE_SCROLL_POS2);
            }
        }

        // Order matters: sort options must exist before setupTabs applies the sort state, and the
        // adapter must be set before selection handling starts.
        restoreScrollPosition();
        setupSortButton();
        setAdapter(adapter3);
        onViewInflated(gridView);
        setMenuResId(R.menu.app_manager_action_menu);
        return view;
    }

    /**
     * Runs a load on every start, so returning from the install activity or the usage-access
     * screen re-runs the loader logic.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadApps();
        getSelectionHost().setTitle(R.string.app_manager_label);
    }

    /**
     * Tabs are set up before the loader starts so the tab bar shows the counts of the current
     * lists while the scan runs.
     */
    private void loadApps() {
        updatableApps = new ArrayList<>();
        ensureBackupDir();
        setupTabs();
        boolean usageAccessMissing = isUsageAccessMissing();
        // Access was missing when the view was created and is granted now. The loader is restarted
        // once so that data depending on that access is rescanned.
        if (!usageAccessMissing && usageAccessPending) {
            // Forcing destruction here makes initLoader build a new loader instead of handing back
            // the result scanned without usage access.
            shouldDestroyLoader = true;
            usageAccessPending = false;
        }
        // The flag is cleared only after startLoader returns normally; on a JobException it stays
        // set for the next attempt.
        try {
            startLoader(shouldDestroyLoader);
            shouldDestroyLoader = false;
        } catch (JobException ase) {
            Logs.error("com.filemanager.explorer.AppManagerFragment", ase.getMessage(), ase);
        }
    }

    /**
     * Shows the spinner first; onLoadFinished hides it. With LoaderManager, initLoader on an
     * existing id reuses that loader and its last result, so destroyLoader(0) is the only way here
     * to force a new scan.
     */
    private void startLoader(boolean shouldDestroyLoader) throws JobException {
        Logs.verbose(this, "NCC - STARTING APP MANAGER JOB. SHOULD DESTROY LOADER?: " + shouldDestroyLoader);
        showLoading();
        if (shouldDestroyLoader) {
            loaderManager.destroyLoader(0);
        }
        loaderManager.initLoader(0, null, this);
    }

    private void setupTabs() {
        // The position stored for the backup tab is read just before the installed list replaces
        // the adapter contents, then the installed tab's own saved position is applied.
        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollPosBackup = gridLayoutManager.findFirstVisibleItemPosition();
                tab2.setSelected(false);
                tab1.setSelected(true);
                currentTab = TAB_INSTALLED_APP_ID;
                selectTab(currentTab);
                showList(installedApps);
                restoreScrollPosition();
            }
        });

        // Mirror of the first tab: stores the current first visible position as the installed
        // tab's position, then loads the backup list and scrolls to its saved position.
        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollPosInstalled = gridLayoutManager.findFirstVisibleItemPosition();
                tab1.setSelected(false);
                tab2.setSelected(true);
                currentTab = TAB_BACKUP_APP_ID;
                selectTab(currentTab);
                showList(backedUpApps);
                restoreScrollPosition();
            }
        });

        TextView tabText1 = tab1.findViewById(R.id.text);
        TextView tabText2 = tab2.findViewById(R.id.text);

        ImageView tabIcon1 = tab1.findViewById(R.id.tab_icon);
        ImageView tabIcon2 = tab2.findViewById(R.id.tab_icon);

        tabText1.setText(getActivity().getString(R.string.installed_apps));
        tabIcon1.setImageResource(R.drawable.ic_robot_grey);
        tabText2.setText(getActivity().getString(R.string.backed_up_apps));
        tabIcon2.setImageResource(R.drawable.ic_backup_grey);

        // Redoes tab state, view mode and selection each time the fragment loads, so a restored
        // selection is reapplied to the adapter.
        selectTab(currentTab);
        applyViewType();
        adapter3.selectItems(selectedApps);
    }

    /**
     * Below API 21 the icons are tinted with a color filter; from API 21 the selected icon is
     * drawn at alpha 1.0 and the other at 0.3. The count shown is the size of the chosen tab's
     * list at call time, so before the first scan it reads zero items.
     */
    private void selectTab(int tabId) {
        int count;
        if (tabId == TAB_BACKUP_APP_ID) {
            tab2.setSelected(true);
            tab1.setSelected(false);
            if (Build.VERSION.SDK_INT < 21) {
                tab2Icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.astro_orange_2));
                tab1Icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.text_disabled_alpha));
            } else {
                tab2Icon.setAlpha(1.0f);
                tab1Icon.setAlpha(0.3f);
            }
            count = backedUpApps.size();
        } else {
            tab2.setSelected(false);
            tab1.setSelected(true);
            if (Build.VERSION.SDK_INT < 21) {
                tab2Icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.text_disabled_alpha));
                tab1Icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.astro_orange_2));
            } else {
                tab2Icon.setAlpha(0.3f);
                tab1Icon.setAlpha(1.0f);
            }
            count = installedApps.size();
        }
        // Re-sorting and reinstalling the click listener on every tab change keeps both in step
        // with the adapter contents.
        applySortState();
        gridView.refreshDrawableState();
        setupItemClickListener();
        updateActionModeTitle();
        itemCount.setText(StringHelper.getQuantityString(getActivity(), R.plurals.items_quantity, count));
    }

    /**
     * Clearing the selection first keeps selected positions from the previous tab from being
     * applied to the new list.
     */
    private void showList(ArrayList<AppInfo> apps) {
        adapter3.clear();
        adapter3.clearSelection();
        adapter3.addAll(apps);
    }

    private void setupItemClickListener() {
        // A plain click only calls toggleIfSelecting on the adapter; a long click returns the
        // adapter's selectItemAt result as the consumed flag.
        adapter3.setItemClickListener(new ItemClickListener() {
            @Override
            public void onReset() {
            }

            @Override
            public void onItemClick(View item, int position) {
                adapter3.toggleIfSelecting(position);
            }

            @Override
            public boolean onItemLongClick(View item, int position) {
                return adapter3.selectItemAt(position);
            }
        });
    }

    /**
     * List mode uses one column in portrait and two otherwise, and grid mode uses getNoOfColumns.
     * Setting the adapter again forces the rows to rebind in the new view mode.
     */
    private void applyViewType() {
        adapter3.setViewMode(viewType);
        switch (viewType) {
            case LIST:
                if (isPortrait()) {
                    ((GridLayoutManager) gridView.getLayoutManager()).setSpanCount(1);
                } else {
                    ((GridLayoutManager) gridView.getLayoutManager()).setSpanCount(2);
                }
                // Removing before adding keeps the spacing decoration from being attached twice
                // when list mode is applied repeatedly.
                gridView.removeItemDecoration(itemDecoration);
                gridView.addItemDecoration(itemDecoration, 0);
                break;
            case GRID:
                gridView.removeItemDecoration(itemDecoration);
                ((GridLayoutManager) gridView.getLayoutManager()).setSpanCount(getNoOfColumns());
                break;
        }
        gridView.setAdapter(adapter3);
        gridView.refreshDrawableState();
    }

    /**
     * Divides the screen width in pixels by the pixel width of 80 dp and rounds down; for example,
     * if 80 dp converts to 240 px on a 1080 px wide screen, 1080 / 240 = 4.5 gives 4 columns.
     */
    private int getNoOfColumns() {

        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        float dpWidth = (float) displayMetrics.widthPixels / DimensionUtils.dpToPx(getResources(), 80.0F);
        return (int) Math.floor(dpWidth);
    }

    /**
     * Returns early if any of the three menu items is not found, so it does nothing before the
     * action menu exists.
     */
    private void updateMenuItems(int count) {
        MenuItem properties = findMenuItem(R.id.select_menu_properties);
        MenuItem backupRestore = findMenuItem(R.id.select_menu_backup);
        MenuItem install = findMenuItem(R.id.select_menu_install);

        if (properties == null || backupRestore == null || install == null) {
            return;
        }

        // On the installed tab only backup is offered; on the backup tab only install is offered.
        if (tab1.isSelected() /* installed apps */) {
            backupRestore.setVisible(true);
            backupRestore.setEnabled(true);
            install.setVisible(false);
            install.setEnabled(false);
        } else {
            backupRestore.setVisible(false);
            backupRestore.setEnabled(false);
            install.setVisible(true);
            install.setEnabled(true);
        }

        // Properties needs exactly one target: with a count of 2 it is hidden and disabled, with 0
        // or 1 it stays available (onActionItemClicked still requires exactly one).
        if (count > 1) {
            properties.setEnabled(false);
            properties.setVisible(false);
        } else {
            properties.setEnabled(true);
            properties.setVisible(true);
        }
    }

    /**
     * The popup offers last used, name and size sorting, and this fragment receives the choice
     * through onSortSelected.
     */
    private void setupSortButton() {

        sortMenu = new SortPopupWindow(getContext(),
                SortPopupWindow.SortOption.LAST_USED,
                SortPopupWindow.SortOption.NAME,
                SortPopupWindow.SortOption.SIZE_APP_MANAGER);
        sortMenu.setSortListener(this);
        sortOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offsets of -90 dp and -40 dp place the dropdown left of and above the sort icon.
                sortMenu.showAsDropDown(sortOptions, FileUtils.dpToPixels(-90, getContext()),
                        FileUtils.dpToPixels(-40, getContext()));
            }
        });

        viewOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon set after a toggle shows the mode the next tap will switch to, so
                // entering grid mode shows the list icon.
                if (viewType == FileManagerSettings.ViewType.LIST) {
                    viewOptions.setImageResource(R.drawable.ic_list_view);
                    viewType = FileManagerSettings.ViewType.GRID;
                    applyViewType();
                } else if (viewType == FileManagerSettings.ViewType.GRID) {
                    viewOptions.setImageResource(R.drawable.ic_grid_view);
                    viewType = FileManagerSettings.ViewType.LIST;
                    applyViewType();
                }
            }
        });
        boolean usageAccessMissing = isUsageAccessMissing();
        // The stored option is matched by its title resource id, and the option the popup reports
        // back replaces sortState.
        sortState = sortMenu.selectSortOption(sortState.getTitleResId());
        // The LAST_USED entry is hidden while usage access is missing and shown otherwise.
        // refreshPermissionState can only show it again.
        sortMenu.setItemVisibility(SortPopupWindow.SortOption.LAST_USED.getTitleResId(), usageAccessMissing ? View.GONE : View.VISIBLE);
    }

    /**
     * Only the adapter is re-sorted here; selectTab reapplies the same sortState on later tab
     * changes.
     */
    @Override
    public void onSortSelected(SortPopupWindow.SortOption newSortOption) {
        sortState = newSortOption;
        adapter3.sortBy(sortState);
    }

    /**
     * A detached fragment with no Context counts as missing access, so last-used data stays hidden
     * in that state.
     */
    private boolean isUsageAccessMissing() {
        return getContext() == null || UapUtils.needsUsageAccess(getContext());
    }

    private void showLoading() {
        gridView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Null checks let this run from onJobFinished or onLoadFinished even when the views were never
     * created.
     */
    private void hideLoading() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }
        if (gridView != null) {
            gridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The bar is shown when there are updatable apps, or when access is missing and can be
     * requested. With updatable apps, the text asks to update and a tap starts the update job.
     * With access missing and no updatable apps, the text invites discovery and a tap opens the
     * permission screen. When neither applies, the bar is hidden and its text is left as it was.
     */
    private void updateInfoBar(boolean hasUnused) {
        boolean usageAccessMissing = isUsageAccessMissing();
        boolean canRequestAccess = FileUtils.canRequestUsageAccess(getContext());
        infoContainer.setVisibility(hasUnused || (usageAccessMissing && canRequestAccess) ? View.VISIBLE : View.GONE);

        if (usageAccessMissing && !hasUnused) {
            title.setText(R.string.discover_unused);
            subtitle.setVisibility(View.GONE);
        } else if (hasUnused) {
            title.setText(R.string.some_apps_out_of_date);
            subtitle.setText(R.string.tap_to_update);
            subtitle.setVisibility(View.VISIBLE);
        }
        bindRowClick(infoContainer, usageAccessMissing && !hasUnused);
    }

    /**
     * Keeps the input order; an empty input gives an empty list, which turns off the update branch
     * of updateInfoBar.
     */
    private static ArrayList<AppInfo> filterUpdatable(ArrayList<AppInfo> collection) {
        ArrayList<AppInfo> updatable = new ArrayList<>();
        for (AppInfo info : collection) {
            if (info.isUpdatable()) {
                updatable.add(info);
            }
        }
        return updatable;
    }

    /**
     * The flag is captured when the listener is bound, so each updateInfoBar call rebinds it with
     * the current state.
     */
    private void bindRowClick(RelativeLayout infoContainer, final boolean usageAccessMissing) {
        infoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (usageAccessMissing) {
                    // The extras tell the permission screen that it was opened from the app
                    // manager, with a soft gate status.
                    Intent intent = new Intent(getContext(), GatedUsageAccessPermissionActivity.class);
                    intent.putExtra("extra.to.app.manager", true);
                    intent.putExtra("extra.uap.gate.status", "soft");
                    startActivity(intent);
                } else {
                    startUpdateJob();
                }
            }
        });
    }

    /**
     * The subtitle is the updating label followed by ": " and the count, so three updatable apps
     * give a suffix of ": 3". The request gets both the updatable and the backed-up lists, and
     * onJobFinished rescans when a restore result comes back.
     */
    private void startUpdateJob() {
        String subTitle = getResources().getString(R.string.apps_updating) + ": " + updatableApps.size();
        BackgroundTask<AppRestoreJob.JobResult> updateJob = new AppManagerJob(getActivity()
                .getSupportFragmentManager(), this, subTitle);
        updateJob.setRequest(AppRestoreJob.createParams(updatableApps, backedUpApps));
        updateJob.start();
    }

    /**
     * Returns a fixed tag string, not a localized screen title; the visible title is set in
     * onStart.
     */
    @Override
    public String getTitle() {
        return "com.filemanager.explorer.AppManagerFragment";
    }

    /**
     * Uses the same preference key and default as onCreateLoader and startBackup, so all three
     * work on one folder. When the path is missing on disk, a job built from the folder's last
     * path segment and its parent URI is run.
     */
    private void ensureBackupDir() {
        SharedPreferences preferences = FileManagerSettings.getPreferences();
        String backupsUri = preferences.getString("app_manager_backup_key", FileManagerSettings.backupsUri);
        Uri backupsFileUri = Uri.parse(backupsUri);
        Logs.verbose(this, "Making backup Dir:", backupsFileUri);
        if (!new File(backupsFileUri.getPath()).exists()) {
            JobRequest createDirJob = RenameJob.create(backupsFileUri
                    .getLastPathSegment(), UriUtils.parentUri(backupsFileUri));
            new CopyJobFeedback(getActivity(), createDirJob).start();
        }
    }

    /**
     * The loader id and arguments are ignored; each new loader scans the backup folder currently
     * set in preferences.
     */
    @Override
    public JobLoader<BackupAppsScanJob.ScanResult> onCreateLoader(int id, Bundle args) {
        SharedPreferences preferences = FileManagerSettings.getPreferences();
        String backupsUri = preferences.getString("app_manager_backup_key", FileManagerSettings.backupsUri);
        Uri backupsFileUri = Uri.parse(backupsUri);

        return new JobLoader<>(getActivity(), BackupAppsScanJob.createParams(backupsFileUri));
    }

    @Override
    public void onLoadFinished(Loader<Optional<BackupAppsScanJob.ScanResult>> loader, Optional<BackupAppsScanJob.ScanResult> data) {
        hideLoading();
        if (data.isPresent()) {
            BackupAppsScanJob.ScanResult result = data.get();
            UnusedAppsHelper sorter = new UnusedAppsHelper();
            // Installed apps and the unused count both come from UnusedAppsHelper, while backed-up
            // apps are the scan's APK files.
            installedApps = sorter.resolve(result).getInstalledApps();
            unusedCount = sorter.resolve(result).getUnusedCount();
            unusedMessage.setText(getString(R.string.app_manager_unused_apps_message, unusedCount));
            backedUpApps = result.getApkFiles();
            updatableApps = filterUpdatable(installedApps);
            updateInfoBar(updatableApps.size() > 0);
            // The adapter is refilled only with the current tab's list; the other list is kept for
            // the next tab switch.
            adapter3.clear();
            if (currentTab == TAB_INSTALLED_APP_ID) {
                adapter3.addAll(installedApps);
            } else {
                adapter3.addAll(backedUpApps);
            }
            restoreScrollPosition();
        }
    }

    @Override
    public void onLoaderReset(Loader<Optional<BackupAppsScanJob.ScanResult>> loader) {
    }

    /**
     * Unregisters both receivers so no broadcast reloads the list while the screen is not in the
     * foreground; onResume registers them again.
     */
    @Override
    public void onPause() {
        super.onPause();
        appChangeReceiver.unregister();
        reloadReceiver.unregister();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Editing is turned off through selectionListener whenever this screen resumes.
        if (selectionListener != null) {
            selectionListener.setEditorEnabled(false);
        }
        // Checked on every resume so that access granted in the permission screen shows last-used
        // data without recreating the view.
        refreshPermissionState();
        appChangeReceiver.register();
        reloadReceiver.register();

        // commit writes the flag synchronously before onResume continues.
        FileManagerSettings.preferences.edit().putBoolean("app_mgr_screen_entered", true).commit();

        // The unused-apps hint shows only until the screen has been launched once, and only while
        // usage access can't be requested.
        if (screenLaunched || FileUtils.canRequestUsageAccess(getContext())) {
            unusedMessage.setVisibility(View.GONE);
        } else {
            unusedMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The launched flag is set only when usage access can't be requested. While it can, the
        // hint stays hidden anyway because of the check in onResume.
        if (!FileUtils.canRequestUsageAccess(getContext())) {
            FileManagerSettings.preferences.edit().putBoolean("app_mgr_screen_launched", true).commit();
        }
    }

    /**
     * Shows last-used data and the sort entry once access is granted; if access is missing it only
     * hides the adapter's column and leaves the sort entry as it is. notifyDataSetChanged rebinds
     * the visible rows so the change shows at once.
     */
    private void refreshPermissionState() {
        boolean usageAccessMissing = isUsageAccessMissing();
        adapter3.setHideLastUsed(usageAccessMissing);
        adapter3.notifyDataSetChanged();
        if (!usageAccessMissing) {
            sortMenu.setItemVisibility(SortPopupWindow.SortOption.LAST_USED.getTitleResId(), View.VISIBLE);
        }
    }

    /**
     * Only the current tab's first fully visible position is saved; the other tab's key is not
     * written and keeps its default on restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (gridView != null) {
            int scrollPos;
            Parcelable gridState = gridView.getLayoutManager().onSaveInstanceState();
            outState.putParcelable(KEY_STATE_GRID, gridState);

            if (currentTab == TAB_INSTALLED_APP_ID) {
                scrollPos = ((LinearLayoutManager) gridView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                outState.putInt(KEY_STATE_SCROLL_POS1, scrollPos);
            } else {
                scrollPos = ((LinearLayoutManager) gridView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                outState.putInt(KEY_STATE_SCROLL_POS2, scrollPos);
            }
        }

        if (gridView != null) {
            Parcelable gridState = gridView.getLayoutManager().onSaveInstanceState();
            outState.putParcelable(KEY_STATE_GRID, gridState);
        }

        // The selection is saved only when it is non-empty, which is why onCreateView checks for
        // the key before reading it.
        if (adapter3 != null) {
            Collection<AppInfo> selectedPaths = adapter3.getSelectedItems();
            if (selectedPaths.size() > 0) {
                outState.putSerializable(KEY_STATE_SELECTED_LIST, new ArrayList<>(selectedPaths));
            }
        }
        outState.putSerializable(KEY_STATE_VIEW_TYPE, viewType);
        outState.putInt(KEY_STATE_TAB, currentTab);
        // Saving the flag keeps a pending forced rescan across recreation, for example after an
        // install started from this screen.
        outState.putBoolean(KEY_STATE_DESTROY_LOADER, shouldDestroyLoader);
        outState.putSerializable(KEY_STATE_SORT, sortState);
    }

    /**
     * Scrolls the layout manager to the saved position for the current tab; -1 or an unknown tab
     * id leaves the scroll alone.
     */
    private void restoreScrollPosition() {
        switch (currentTab) {
            case TAB_INSTALLED_APP_ID:
                if (scrollPosInstalled != -1) {
                    gridView.getLayoutManager().scrollToPosition(scrollPosInstalled);
                }
                break;
            case TAB_BACKUP_APP_ID:
                if (scrollPosBackup != -1) {
                    gridView.getLayoutManager().scrollToPosition(scrollPosBackup);
                }
                break;
        }
    }

    /**
     * Any orientation other than portrait, including undefined, counts as landscape, so list mode
     * uses two columns.
     */
    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private void applySortState() {
        adapter3.sortBy(sortState);
    }

    /**
     * Menu items follow the number of selected items, while the count label shows all items in the
     * adapter.
     */
    @Override
    protected void onSelectionChanged() {
        super.onSelectionChanged();
        updateMenuItems(adapter3.getSelectedItems().size());
        itemCount.setText(StringHelper.getQuantityString(getActivity(),
                R.plurals.items_quantity, adapter3.getItemCount()));
    }

    /**
     * Installed apps get ACTION_SHOW_APP_INFO with no data URI, only extras and the APK type.
     * Files that are not installed are opened with ACTION_VIEW. Both carry the current tab id.
     */
    private void openApk(final AppInfo app) {
        Intent intent;
        boolean isInstalled = app.isInstalled();

        // Installed apps get an app-info intent, carrying only the URI string as "local.uri" and
        // the APK type, for PackageInfoActivity.
        if (isInstalled) {
            Logs.verbose(this, "App is installed, using a package uri");
            intent = new Intent(Intent.ACTION_SHOW_APP_INFO);
            intent.putExtra("local.uri", app.getUriString());
            intent.setType(MimeType.APK.toString());
        } else {
            Logs.verbose(this, "App is not installed, using the file uri");
            intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(app.getUriString());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File file = new File(uri.getPath());
                Uri contentUri = FileProvider.getUriForFile(getContext(),
                        "com.filemanager.explorer.fileprovider", file);
                intent.setDataAndType(contentUri, MimeType.APK.toString());
                intent.putExtra("local.uri", app.getUriString());
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                intent.putExtra("local.uri", app.getUriString());
                intent.setType(MimeType.APK.toString());
            }
        }
        intent.putExtra("current_tab", currentTab);

        Logs.verbose(this, "Sending intent to view apk: ", intent);
        getActivity().startActivity(intent);
    }

    /**
     * Every branch returns true, so all action items, including unknown ones, count as handled and
     * stay in action mode.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.select_menu_backup:
                // Backup works on the adapter's map of selected APK URIs and does nothing when it
                // is empty.
                if (adapter3.getSelectedApkUris().size() > 0) {
                    Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_APP_MANAGER_BACKUP);
                    startBackup(adapter3.getSelectedApkUris());
                }
                return true;
            case R.id.select_menu_install:
                if (adapter3.getSelectedItems().size() > 0) {
                    Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_APP_MANAGER_RESTORE);
                    // The flag is set before leaving for the install screen so the onStart after
                    // returning rescans the lists.
                    shouldDestroyLoader = true;
                    ArrayList<String> selectedPackageNameList = new ArrayList<>();
                    for (AppInfo appInfo : adapter3.getSelectedItems()) {
                        // The install list holds file paths taken from each app's URI, while the
                        // installed-tab delete branch below sends package names, each with its own
                        // action id.
                        selectedPackageNameList.add(Uri.parse(appInfo.getUriString()).getPath());
                    }
                    Bundle bundle = new Bundle();
                    Intent installIntent = new Intent(ASTRO.getAppContext(), InstallUninstallAPKActivity.class);
                    bundle.putStringArrayList("com.filemanager.explorer.tools.package_list_key", selectedPackageNameList);
                    bundle.putInt("com.filemanager.explorer.tools.action_id_key", 1);
                    installIntent.putExtra("com.filemanager.explorer.tools.install_uninstall_apk_activity", bundle);
                    getActivity().startActivity(installIntent);
                }
                return true;
            case R.id.select_menu_delete:
                // The installed tab hands package names to the install/uninstall activity, while
                // the backup tab asks for confirmation first and deletes files by URI;
                // onDialogAction reloads after a positive answer.
                if (tab1.isSelected()) {
                    if (adapter3.getSelectedItems().size() > 0) {
                        Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_APP_MANAGER_DELETE);
                        shouldDestroyLoader = true;
                        ArrayList<String> selectedPackageNameList = new ArrayList<>();
                        for (AppInfo appInfo : adapter3.getSelectedItems()) {
                            selectedPackageNameList.add(appInfo.getPackageName());
                        }
                        Bundle bundle = new Bundle();
                        Intent installIntent = new Intent(ASTRO.getAppContext(), InstallUninstallAPKActivity.class);
                        bundle.putStringArrayList("com.filemanager.explorer.tools.package_list_key", selectedPackageNameList);
                        bundle.putInt("com.filemanager.explorer.tools.action_id_key", 2);
                        installIntent.putExtra("com.filemanager.explorer.tools.install_uninstall_apk_activity", bundle);
                        getActivity().startActivity(installIntent);
                    }
                } else {
                    if (adapter3.getSelectedApkUris().size() > 0) {
                        shouldDestroyLoader = true;
                        ArrayList<Uri> uris = new ArrayList<>();
                        uris.addAll(adapter3.getSelectedApkUris().keySet());
                        BaseDialogFragment dialog = ConfirmDeleteDialog.newInstance(uris);
                        dialog.setListener(this);
                        dialog.show(getActivity().getSupportFragmentManager(), "ConfirmDelete");
                    }
                }
                return true;
            case R.id.select_menu_properties:
                // Opens details only when exactly one item is selected; updateMenuItems also hides
                // the item otherwise.
                if (adapter3.getSelectedItems().size() == 1) {
                    openApk(adapter3.getSelectedItems().iterator().next());
                }
                return true;
            default:
                return true;
        }

    }

    /**
     * Saves the scroll position of the current tab and marks the loader for destruction before the
     * backup job starts.
     */
    private void startBackup(Map<Uri, String> selectedBackups) {
        switch (currentTab) {
            case TAB_INSTALLED_APP_ID:
                scrollPosInstalled = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
                break;
            case TAB_BACKUP_APP_ID:
                scrollPosBackup = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
                break;
        }
        shouldDestroyLoader = true;

        SharedPreferences preferences = FileManagerSettings.getPreferences();
        String backupsKey = preferences.getString("app_manager_backup_key", FileManagerSettings.backupsUri);
        BackgroundTask<JobFeedback> backupJob = new BackupFeedbackJob(getActivity().getSupportFragmentManager());

        BackupRequestFactory.Builder requestBuilder = new BackupRequestFactory.Builder();
        // The selected URI map and the backup folder URI from preferences make up one request.
        requestBuilder.add(selectedBackups, Uri.parse(backupsKey), true);

        backupJob.setRequest(requestBuilder.build());
        backupJob.start();
    }

    /**
     * Always forces a new scan, unlike loadApps, which reuses the loader unless
     * shouldDestroyLoader is set; a JobException is only logged.
     */
    public void reloadData() {
        try {
            startLoader(true);
        } catch (JobException ase) {
            Logs.error(AppManagerFragment.class, ase);
        }
    }

    private void reload() {
        reloadData();
    }

    /**
     * Hides the spinner for any feedback, but only an AppRestoreJob.JobResult starts a new scan.
     */
    public void onJobFinished(JobFeedback feedback) {
        hideLoading();
        if (feedback instanceof AppRestoreJob.JobResult) {
            try {
                startLoader(true);
            } catch (JobException ase) {
                Logs.error(AppManagerFragment.class, ase);
            }
        }

    }

    @Override
    public void onDialogAction(String tag, DialogCallback.ButtonType which) {
        switch (which) {
            case Positive:
                toggleActionMode(false);
                reload();
        }
    }

    /**
     * Listens with the filter from UpdateIntentFilter; registered in onResume and unregistered in
     * onPause against the current activity.
     */
    final class UpdateReceiver extends BroadcastHelper {

        void register() {
            IntentFilter filter = UpdateIntentFilter.create();
            BroadcastHelper.registerReceiver(getActivity(), this, filter);
        }

        void unregister() {
            BroadcastHelper.unregisterReceiver(getActivity(), this);
        }

        /**
         * Clears the selection before reloading because positions in the new scan result may point
         * at different apps.
         */
        @Override
        protected void onBroadcast(PreferenceProvider preferenceProvider, Intent intent) {
            adapter3.clearSelection();
            Logs.verbose(this, "NCC - ON RECEIVE BROADCAST");
            reload();
        }
    }

    /**
     * Same lifecycle as UpdateReceiver but uses the filter from ReloadIntentFilter and calls
     * startLoader directly.
     */
    final class ReloadReceiver extends BroadcastHelper {

        void register() {
            IntentFilter filter = ReloadIntentFilter.create();
            BroadcastHelper.registerReceiver(getActivity(), this, filter);
        }

        void unregister() {
            BroadcastHelper.unregisterReceiver(getActivity(), this);
        }

        @Override
        protected void onBroadcast(PreferenceProvider preferenceProvider, Intent intent) {
            adapter3.clearSelection();
            try {
                startLoader(true);
            } catch (JobException ase) {
                Logs.error(ReloadReceiver.class, ase);
            }
        }
    }
}

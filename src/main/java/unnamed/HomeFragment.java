/*
 * Builds a home screen with five horizontal shortcut rows (file types, storage locations, cloud
 * services, recents, favorites), a storage usage bar and an unused apps card. Each ShortcutAdapter
 * is the adapter of its row and also the callback passed to LoaderManager.initLoader under its own
 * id. Each one reports clicks and data availability back to this fragment. When the storage row
 * reports data, a TotalStorageJob runs in the background and fills the three size fields. These
 * hold Long.MAX_VALUE until known and survive recreation through the saved state bundle. The
 * unused apps card can appear only when usage access is granted and UnusedAppsHelper allows it,
 * after a BackupAppsScanJob scan.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.filebrowser.filemanagers.FileChooserActivity;
import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.FileIcons;
import com.bramerel.filebrowser.filemanagers.gui.UnusedAppsAdapter;
import com.bramerel.filebrowser.filemanagers.gui.activities.GatedUsageAccessPermissionActivity;
import com.bramerel.filebrowser.filemanagers.gui.adapters.layoutmanager.LocationsLinearLayoutManager;
import com.bramerel.filebrowser.filemanagers.gui.view.RecyclerViewEmptySupport;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundTask;
import com.bramerel.filebrowser.filemanagers.module.google.drive.DriveUtil;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;
import com.bramerel.filebrowser.filemanagers.tools.app_manager.AppInfo;
import com.bramerel.filebrowser.filemanagers.tools.app_manager.AppManagerFragment;
import com.bramerel.filebrowser.filemanagers.tools.app_manager.BackupAppsScanJob;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseSelectionFragment
    implements ShortcutAdapter.OnShortcutClickListener, ShortcutAdapter.OnLocationChangedListener {

  private static final String TAG = "HomeFragment";

  /**
   * Saved state keys: each value written in onSaveInstanceState is read back under the same key in
   * onCreate.
   */
  private static final String KEY_RUN_ANIMATION = "did.run.animation";
  private static final String KEY_TOTAL_STORAGE = "total.storage";
  private static final String KEY_USED_STORAGE = "used.storage";
  private static final String KEY_FREE_STORAGE = "free.storage";
  private static final String KEY_USED_STRING_RES = "string.resource";
  private static final String KEY_UNUSED_HELPER = "unused.helper";

  /**
   * Loader ids, one per shortcut row; calling initLoader again with an id that already has a
   * loader reuses that loader instead of creating a new one.
   */
  private static final int ADAPTER_FILE_TYPES = 861325529;
  private static final int ADAPTER_STORAGE = 861325530;
  private static final int ADAPTER_CLOUD = 861325531;
  private static final int ADAPTER_RECENTS = 861325532;
  private static final int ADAPTER_FAVORITES = 861325533;

  /**
   * Sizes in bytes. Long.MAX_VALUE marks a size not loaded yet, which onResume, hasStorageUsage
   * and the storage click handler each test for.
   */
  private long totalStorage;
  private long usedStorage;
  private long freeStorage;
  /**
   * Format string for the used line, switched to the sdcard variant when the storage row lists an
   * SD card.
   */
  private int usedStringRes = R.string.home_screen_used;
  /**
   * Set when the bar animation starts and kept in saved state, so a recreated fragment sets the
   * bar directly instead of animating again.
   */
  private boolean didRunAnimation;
  private boolean showRecents;
  /**
   * False only when the host is FileChooserActivity in pick or save mode. It decides which rows
   * scroll and whether shortcuts handled by the default branch of onShortcutClicked open or show
   * disabledToast.
   */
  private boolean isStorageLow;

  private ShortcutAdapter fileTypesAdapter;
  private ShortcutAdapter storageAdapter;
  private ShortcutAdapter cloudAdapter;
  private ShortcutAdapter recentsAdapter;
  private ShortcutAdapter favoritesAdapter;

  private LoaderManager loaderManager;
  private SpacingItemDecoration spacingDecoration;
  private TextView usedStorageText;
  private TextView freeStorageText;
  private ProgressBar storageProgress;
  private View unusedAppsView;
  private RelativeLayout storageInfoHolder;
  private Toast disabledToast;

  // Tracks for each shortcut group whether it has data.
  private class FlagMap {
    private Map<String, Boolean> _map;

    FlagMap(int initialCapacity) {
      _map = new HashMap<String, Boolean>();
    }

    void put(String key, boolean value) {
      _map.put(key, value);
    }
  }
  /**
   * Filled by onLocationChanged with each group's name and whether that group has data.
   */
  private FlagMap dismissFlags;

  private BackgroundTask<BackupAppsScanJob.ScanResult> appsLoader;
  private UnusedAppsAdapter unusedAdapter;
  private RecyclerViewEmptySupport unusedRecycler;

  private View grantCallout;
  private TextView unusedTitle;
  private UnusedAppsHelper unusedHelper;
  /**
   * Null until a scan delivers its result; updateUnusedAppsVisibility starts a scan only while it
   * is null.
   */
  private List<AppInfo> unusedApps;

  public static HomeFragment newInstance() {
    return new HomeFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A restored instance takes the saved sizes, which can still be the Long.MAX_VALUE
    // placeholders if the state was saved before loading finished.
    if (savedInstanceState != null) {
      didRunAnimation = savedInstanceState.getBoolean(KEY_RUN_ANIMATION);
      totalStorage = savedInstanceState.getLong(KEY_TOTAL_STORAGE);
      usedStorage = savedInstanceState.getLong(KEY_USED_STORAGE);
      freeStorage = savedInstanceState.getLong(KEY_FREE_STORAGE);
      usedStringRes = savedInstanceState.getInt(KEY_USED_STRING_RES);
      if (savedInstanceState.getSerializable(KEY_UNUSED_HELPER) != null) {
        unusedHelper = (UnusedAppsHelper) savedInstanceState.getSerializable(KEY_UNUSED_HELPER);
      }
    } else {
      // A fresh instance starts every size at the placeholder, so the first storage data reported
      // through onLocationChanged triggers a load.
      totalStorage = Long.MAX_VALUE;
      usedStorage = Long.MAX_VALUE;
      freeStorage = Long.MAX_VALUE;
      usedStringRes = R.string.home_screen_used;
    }
  }

  @SuppressLint("ShowToast")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    Logs.verbose(TAG, "<-> onCreateView()");
    // Recreated with each view, so flags from an earlier view are dropped.
    dismissFlags = new FlagMap(5);

    loaderManager = LoaderManager.getInstance(this);
    unusedAdapter = new UnusedAppsAdapter(getSelectionHost());
    // The fragment is passed twice to each adapter, once as click listener and once as location
    // listener.
    fileTypesAdapter = new ShortcutAdapter(getActivity(),
                                    ShortcutGroups.Group.FILE_TYPES, HomeFragment.this, this);
    storageAdapter = new ShortcutAdapter(getActivity(),
                                    ShortcutGroups.Group.STORAGE_LOCATIONS, HomeFragment.this, this);
    cloudAdapter = new ShortcutAdapter(getActivity(),
                                    ShortcutGroups.Group.CONNECTED_CLOUD_SERVICES, HomeFragment.this, this);
    recentsAdapter = new ShortcutAdapter(getActivity(),
                                    ShortcutGroups.Group.RECENTS, HomeFragment.this, this);
    favoritesAdapter = new ShortcutAdapter(getActivity(),
                                    ShortcutGroups.Group.FAVOURITES, HomeFragment.this, this);
    spacingDecoration = new SpacingItemDecoration(
        getResources().getDimensionPixelSize(R.dimen.home_shortcut_spacing));
    // Built once per view and shown again by onShortcutClicked for each blocked tap.
    disabledToast = Toast.makeText(getContext(),
                                   getString(R.string.home_location_disabled), Toast.LENGTH_SHORT);
    // Remembered so onStart can tell whether the preference has changed since the view was built.
    showRecents = FileManagerSettings.preferences.getBoolean("show_recents", true);

    setHasOptionsMenu(true);
    return inflater.inflate(R.layout.fg_home, container, false);
  }

  @Override
  public void onDetach() {
    // Cancels an unused apps scan that is still running when the fragment leaves its activity.
    if (appsLoader != null && appsLoader.isRunning()) {
      appsLoader.cancel();
    }
    super.onDetach();
  }

  @Override
  public void onResume() {
    super.onResume();

    // The host's editor is switched off on every return to the home screen.
    if (selectionListener != null) {
      selectionListener.setEditorEnabled(false);
    }

    // Text is shown only when all three sizes are known; otherwise it waits for loadStorageUsage
    // to call updateStorageText.
    if (totalStorage != Long.MAX_VALUE
            && usedStorage != Long.MAX_VALUE && freeStorage != Long.MAX_VALUE) {
      updateStorageText();
    }

    // Rechecked on each resume, because the grant callout starts another activity and the user can
    // return with usage access changed.
    updateUnusedAppsVisibility();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putBoolean(KEY_RUN_ANIMATION, didRunAnimation);
    outState.putLong(KEY_TOTAL_STORAGE, totalStorage);
    outState.putLong(KEY_USED_STORAGE, usedStorage);
    outState.putLong(KEY_FREE_STORAGE, freeStorage);
    outState.putInt(KEY_USED_STRING_RES, usedStringRes);
    if (unusedHelper != null) {
      outState.putSerializable(KEY_UNUSED_HELPER, unusedHelper);
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStart() {
    super.onStart();

    Logs.verbose(TAG, "<-> onStart()");

    // Recents is not started here; its loader starts in setupRecents, and only when the row is
    // shown.
    if (getActivity() != null) {
      loaderManager.initLoader(ADAPTER_FILE_TYPES, null, fileTypesAdapter);
      loaderManager.initLoader(ADAPTER_STORAGE, null, storageAdapter);
      loaderManager.initLoader(ADAPTER_CLOUD, null, cloudAdapter);
      loaderManager.initLoader(ADAPTER_FAVORITES, null, favoritesAdapter);
    }

    // Get the value of whether user sets the show_recents on config.
    boolean showRecentsPref =
        FileManagerSettings.preferences.getBoolean("show_recents", true);
    // On a change the row is shown or hidden, and setupRecents does nothing if no view exists yet.
    if (showRecents != showRecentsPref) {
      showRecents = showRecentsPref;
      setupRecents(showRecents);
    }
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);

    setupShortcuts(v);
    unusedAppsView = v.findViewById(R.id.unused_apps);
    usedStorageText = (TextView) v.findViewById(R.id.tv_used_storage);
    freeStorageText = (TextView) v.findViewById(R.id.tv_free_storage);
    storageInfoHolder = (RelativeLayout) v.findViewById(R.id.storage_info_holder);
    storageProgress = (ProgressBar) v.findViewById(R.id.pb_space);
    // The bar stays empty until updateStorageText sets the max and progress from real sizes.
    storageProgress.setMax(0);
    storageProgress.setProgress(0);

    setupStorageInfoClick();
    setupUnusedApps(v);
  }

  private void setupUnusedApps(View v) {
    FrameLayout container = (FrameLayout) v.findViewById(R.id.unused_apps);
    unusedTitle = (TextView) container.findViewById(R.id.txt_title);
    // The title shrinks to fit, between the min and max sizes from resources, in steps of the
    // given size, all in dip.
    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(unusedTitle,
                                    getResources().getInteger(R.integer.unsed_apps_text_size_min),
                                    getResources().getInteger(R.integer.unsed_apps_text_size_max),
                                    getResources().getInteger(R.integer.unsed_apps_text_size_step),
                                    TypedValue.COMPLEX_UNIT_DIP);
    unusedRecycler = (RecyclerViewEmptySupport) container.findViewById(R.id.list_unused);
    unusedRecycler.setAdapter(unusedAdapter);
    grantCallout = v.findViewById(R.id.grant_uap_callout);

    // A tap anywhere on the card logs the event and opens the app manager.
    container.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_HOME_SCREEN_UNUSED_APPS);
        getSelectionHost().showFragment(new AppManagerFragment());
      }
    });

    View dismiss = v.findViewById(R.id.close_unused_apps);
    dismiss.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // commit writes synchronously, so the new time is stored before the card hides;
        // updateUnusedAppsVisibility later hands this time to shouldShowUnusedApps.
        FileManagerSettings.preferences.edit()
            .putLong("unused_apps_last_dismiss_time",
                             System.currentTimeMillis()).commit();
        unusedAppsView.setVisibility(View.GONE);
      }
    });

    updateUnusedAppsVisibility();
  }

  private String getUapGateStatus() {
    // Remote Firebase string, "none" when unset; only "soft", in any letter case, leads to the
    // grant callout.
    return Analytics.getInstance().getRemoteString(
        Analytics.Provider.Firebase, "uap_gate_status", "none");
  }

  private UnusedAppsHelper getUnusedHelper() {
    // Created lazily, unless onCreate already restored one from saved state.
    if (unusedHelper == null) {
      unusedHelper = new UnusedAppsHelper();
    }
    return unusedHelper;
  }

  private boolean isUsageAccessMissing() {
    // A missing context counts as missing access, so a detached fragment never starts a scan.
    return getContext() == null || UapUtils.needsUsageAccess(getContext());
  }

  private void updateUnusedAppsVisibility() {
    boolean uapMissing = isUsageAccessMissing();
    // The default of 0 stands for a card that has never been dismissed.
    boolean canRequestData = !uapMissing &&
        getUnusedHelper().shouldShowUnusedApps(
            FileManagerSettings.preferences
                .getLong("unused_apps_last_dismiss_time", 0));

    // There are three outcomes. Granted access with the helper's approval loads or shows the card.
    // Missing access under a soft gate shows the grant callout. Anything else only hides the
    // callout and leaves the card as it is.
    if (canRequestData) {
      grantCallout.setVisibility(View.GONE);
      // A finished scan with an empty list shows nothing and does not scan again.
      if (unusedApps == null) {
        startAppsLoader();
      } else if (getActivity() != null && isAdded() && unusedApps.size() > 0) {
        showUnusedApps();
      }
    } else if (uapMissing &&
        "soft".equalsIgnoreCase(getUapGateStatus())) {
      grantCallout.setVisibility(View.VISIBLE);
      grantCallout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_HOME_SCREEN_UNUSED_APPS);
          Intent intent = new Intent(getContext(), GatedUsageAccessPermissionActivity.class);
          intent.putExtra("extra.uap.gate.status", "soft");
          // Started through the selection host with request code 10, passing the gate status in
          // the extra.
          getSelectionHost().startActivityForResult(intent, 10);
        }
      });
    } else {
      grantCallout.setVisibility(View.GONE);
    }
  }

  private void startAppsLoader() {
    SharedPreferences pref = FileManagerSettings.getPreferences();
    // The backups folder comes from the preference, with FileManagerSettings.backupsUri as the
    // fallback.
    Uri backupsUri = Uri.parse(pref.getString("app_manager_backup_key",
        FileManagerSettings.backupsUri));
    appsLoader = new BackgroundTask<BackupAppsScanJob.ScanResult>(getActivity(),
        BackupAppsScanJob.createParams(backupsUri)) {
      @Override
      protected void onResult(BackupAppsScanJob.ScanResult result) {
        // The card is shown only if the helper finds at least one app and the fragment is still
        // attached when the result arrives.
        unusedApps = getUnusedHelper().findUnusedApps(result);
        if (unusedApps.size() > 0 && HomeFragment.this.getActivity() != null
            && HomeFragment.this.isAdded()) {
          showUnusedApps();
        }
      }
    };
    appsLoader.start();
  }

  private void showUnusedApps() {
    // The title is filled with the helper's app count and period.
    unusedTitle.setText(
        getString(R.string.home_screen_unused_apps_title,
                  getUnusedHelper().getUnusedAppCount(),
                  getUnusedHelper().getUnusedPeriod()));
    unusedAppsView.setVisibility(View.VISIBLE);
    // The horizontal layout manager is set before the apps are handed to the adapter.
    unusedRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),
                                                                   LinearLayoutManager.HORIZONTAL, false));
    unusedAdapter.setApps(unusedApps);
    unusedAdapter.notifyDataSetChanged();

  }

  private void setupRecents(boolean show) {
    View homeView = getView();
    // Without a view there is nothing to show or hide.
    if (homeView == null) {
      return;
    }

    FrameLayout container = (FrameLayout) homeView.findViewById(R.id.recents);
    RecyclerViewEmptySupport recyclerView =
        (RecyclerViewEmptySupport) container.findViewById(R.id.list_shortcuts);
    View departer = homeView.findViewById(R.id.recents_divider);
    if (show) {
      container.setVisibility(View.VISIBLE);
      departer.setVisibility(View.VISIBLE);
      ((TextView) container.findViewById(R.id.txt_title)).setText(R.string.recents);
      recyclerView.setEmptyView(
          (TextView) container.findViewById(R.id.txt_empty), R.string.home_recents_empty);
      recyclerView.setAdapter(recentsAdapter);
      // Recents gets an arrow and scrolling only when isStorageLow is true.
      setupShortcutList(recyclerView, container, isStorageLow);

      if (getActivity() != null) {
        loaderManager.initLoader(ADAPTER_RECENTS, null, recentsAdapter);
      }
    } else {
      // Undoes what the shown branch added: the empty view observer and the spacing decoration.
      recyclerView.detachEmptyObserver();
      recyclerView.removeItemDecoration(spacingDecoration);
      departer.setVisibility(View.GONE);
      container.setVisibility(View.GONE);
    }
  }

  private void setupShortcuts(View v) {
    FrameLayout fileTypeLayout = (FrameLayout) v.findViewById(R.id.file_types);
    FrameLayout storageLocationsLayout =
        (FrameLayout) v.findViewById(R.id.storage_locations);
    FrameLayout cloudLayout = (FrameLayout) v.findViewById(R.id.cloud_services);
    FrameLayout favoritesLayout = (FrameLayout) v.findViewById(R.id.favorites);

    ((TextView) fileTypeLayout.findViewById(R.id.txt_title)).setText(R.string.file_type_title);
    ((TextView) storageLocationsLayout.findViewById(R.id.txt_title))
        .setText(R.string.storage_locations_title);
    ((TextView) cloudLayout.findViewById(R.id.txt_title))
        .setText(R.string.cloud_services_title);
    ((TextView) favoritesLayout.findViewById(R.id.txt_title))
        .setText(R.string.favorites);

    RecyclerViewEmptySupport allRecycler =
        (RecyclerViewEmptySupport) fileTypeLayout.findViewById(R.id.list_shortcuts);
    RecyclerViewEmptySupport storageRecycler =
        (RecyclerViewEmptySupport) storageLocationsLayout.findViewById(R.id.list_shortcuts);
    RecyclerViewEmptySupport cloudRecycler =
        (RecyclerViewEmptySupport) cloudLayout.findViewById(R.id.list_shortcuts);
    RecyclerViewEmptySupport favoritesRecycler =
        (RecyclerViewEmptySupport) favoritesLayout.findViewById(R.id.list_shortcuts);

    favoritesRecycler.setEmptyView(
        (TextView) favoritesLayout.findViewById(R.id.txt_empty), R.string.home_favorites_empty);

    allRecycler.setAdapter(fileTypesAdapter);
    storageRecycler.setAdapter(storageAdapter);
    cloudRecycler.setAdapter(cloudAdapter);
    favoritesRecycler.setAdapter(favoritesAdapter);

    // True by default. FileChooserActivity in pick or save mode sets it false, which disables
    // storage and cloud items and stops file types and favorites from scrolling.
    isStorageLow = true;
    if (getActivity() instanceof FileChooserActivity) {
      if (FileChooserActivity.isPickMode() || FileChooserActivity.isSaveMode()) {
        isStorageLow = false;
      }
    }

    storageAdapter.setItemsEnabled(isStorageLow);
    cloudAdapter.setItemsEnabled(isStorageLow);
    // Storage and cloud rows always scroll with an arrow, even when their items are disabled.
    setupShortcutList(storageRecycler, storageLocationsLayout, true);
    setupShortcutList(cloudRecycler, cloudLayout, true);
    setupShortcutList(allRecycler, fileTypeLayout, isStorageLow);
    setupShortcutList(favoritesRecycler, favoritesLayout, isStorageLow);

    setupRecents(showRecents);
  }

  private void loadStorageUsage() {
    // The loop collects targets of PHONE entries, and the first PHONE entry after an SDCARD entry
    // ends it. Example: [PHONE a, SDCARD b, PHONE c, PHONE d] gives [a, c] and hasSdCard true.
    List<SearchConfig> dirs = storageAdapter.getItems();
    boolean hasExternalStorage = false;
    ArrayList<Uri> dirUris = new ArrayList<Uri>();
    for (SearchConfig config : dirs) {
      if (config.getIconType(FileIcons.IconType.DIR) == FileIcons.IconType.PHONE) {
        dirUris.add(((LocationShortcut) config).getSingleTarget());
        if (hasExternalStorage) {
          break;
        }
      } else if (config.getIconType(FileIcons.IconType.DIR) == FileIcons.IconType.SDCARD) {
        hasExternalStorage = true;
      }
    }

    TotalStorageJob.TotalStorageParams params = TotalStorageJob.paramsFor(dirUris);
    // Copied into a final local so the anonymous task can read it.
    final boolean hasSdCard = hasExternalStorage;
    new BackgroundTask<TotalStorageJob.StorageResult>(getActivity(), params) {
      @Override
      protected boolean onError(Exception result) {
        // Returns true for every error. Only onResult writes the fields, so after a failure they
        // keep their previous values and the text is not updated.
        return true;
      }

      @Override
      protected void onResult(TotalStorageJob.StorageResult result) {
        totalStorage = result.getTotal();
        freeStorage = result.getAvailable();
        // Example: a total of 128 GB with 40 GB available gives 88 GB used.
        usedStorage = totalStorage - freeStorage;
        usedStringRes = hasSdCard ? R.string.home_screen_used_sdcard : R.string.home_screen_used;
        updateStorageText();
      }
    }.start();
  }

  @SuppressLint("StringFormatInvalid")
  private void updateStorageText() {
    if (isAdded()) {
      // The percentage comes from FileUtils.percent of used over total, and the free line is
      // formatted by FileUtils.formatSize.
      String usedPercentage =
          Integer.toString(FileUtils.percent(usedStorage, totalStorage));

      usedStorageText.setText(getString(usedStringRes, usedPercentage));
      freeStorageText.setText(getString(R.string.free_storage,
                                               FileUtils.formatSize(freeStorage)));

      // Only the first update animates; later ones, including those after recreation, set the bar
      // at once.
      if (!didRunAnimation) {
        animateStorageBar(totalStorage, usedStorage);
      } else {
        // Bytes are divided by 1048576 to get MiB so the sizes fit the int bar range. Example: 64
        // GiB is 68719476736 bytes, giving 65536.
        int used = (int) (usedStorage / 1048576L);
        int total = (int) (totalStorage / 1048576L);

        storageProgress.setMax(total);
        storageProgress.setProgress(used);
      }
    }
  }

  private void animateStorageBar(long total, long used) {
    // Set before the animation starts, so a second update arriving during it sets the bar
    // directly.
    didRunAnimation = true;

    int pusedStorage = (int) (used / 1048576L);
    int ptotalStorage = (int) (total / 1048576L);

    // The max is set before the animation starts, with the used MiB value given to
    // ProgressBarAnimation as its target.
    storageProgress.setMax(ptotalStorage);
    ProgressBarAnimation anim = new ProgressBarAnimation(storageProgress, pusedStorage);
    anim.setDuration(1000);
    storageProgress.startAnimation(anim);
  }

  private void setupStorageInfoClick() {
    storageInfoHolder.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Bundle meta = new Bundle();
        // The percentage is logged when either size has left the placeholder.
        if (usedStorage != Long.MAX_VALUE || totalStorage != Long.MAX_VALUE) {
          String percentage =
              String.format("%s%%",
                                Integer.toString(FileUtils.percent(usedStorage, totalStorage)));
          meta.putString("storage_space_used", percentage);
        }

        Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_HOME_SCREEN_STORAGE, meta);
        getSelectionHost().showFragment(new StorageInfoFragment());
      }
    });
  }

  /**
   * Handles a click on a home screen shortcut of the given group. A null
   * {@code config} in the storage or cloud group opens the dialog for adding a location.
   */
  @Override
  public void onShortcutClicked(SearchConfig config, ShortcutGroups.Group configType) {
    // The FILE_TYPES case ends in break only for the apps shortcut; every other file type falls
    // through to default.
    switch (configType) {
      case STORAGE_LOCATIONS:
        if (config != null) {
          config.follow(getContext(), null);
        } else {
          FragmentManager fm = getFragmentManager();
          // The tag lookup keeps a repeated tap from stacking a second copy of the dialog.
          if (fm != null && fm.findFragmentByTag("dlg.add.local.storage.location") == null) {
            AddLocalStorageDialog.builder().build()
                .show(fm, "dlg.add.local.storage.location");
          }
        }
        break;
      case CONNECTED_CLOUD_SERVICES:
        if (config != null) {
          // On legacy Android, Drive folders open only after checkAccountPermission returns true
          // for the activity.
          if (DriveUtil.isDriveDir(config) && DriveUtil.isLegacyAndroid()) {
            androidx.fragment.app.FragmentActivity act = getActivity();
            if (DriveUtil.checkAccountPermission(act)) {
              config.follow(getContext(), null);
            }
          } else {
            config.follow(getContext(), null);
          }
        } else {
          // Add cloud storage.
          FragmentManager fm = getFragmentManager();
          if (fm != null && fm.findFragmentByTag("dlg.add.cloud.location") == null) {
            AddCloudDialog.builder().build()
                .show(fm, "dlg.add.cloud.location");
          }
        }
        break;
      case FILE_TYPES:
        // The apps shortcut opens the app manager.
        if ("go.to.apps".equals(config.getAction())) {
          Bundle meta = new Bundle();
          meta.putString("category", config.getIconType(FileIcons.IconType.FILE).name());
          Analytics.getInstance().logEvent(
              AnalyticsEvent.EVENT_FILE_TYPE_SELECTED, meta);
          Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_APP_MANAGER_LAUNCHED);
          if (getActivity() instanceof MainActivity2) {
            ((MainActivity2)getActivity()).getNavigationDrawer().openAppManager(getContext());
          }
          break;
        }
      default:
        // Recents, favorites and non-apps file types end up here; while isStorageLow is false they
        // only show the toast.
        if (!isStorageLow) {
          disabledToast.show();
        } else {
          Bundle meta = new Bundle();
          meta.putString("category", config.getIconType(FileIcons.IconType.FILE).name());
          Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_FILE_TYPE_SELECTED, meta);
          config.follow(getContext(), null);
        }
        break;
    }
  }

  /**
   * Records whether a shortcut group has data. Once the storage locations are available
   * and the storage usage is not known yet, the usage is loaded.
   *
   * @param type Location type
   * @param hasData data available
   */
  @Override
  public void onLocationChanged(String type, boolean hasData) {
    // Every report is stored, with or without data.
    dismissFlags.put(type, hasData);
    // Loads only for the storage group with data, and only while any size is still the
    // placeholder, so later reports do not reload.
    if (type.equals(ShortcutGroups.Group.STORAGE_LOCATIONS.name()) &&
        hasData && hasStorageUsage()) {
      loadStorageUsage();
    }
  }

  private boolean hasStorageUsage() {
    return totalStorage == Long.MAX_VALUE || freeStorage == Long.MAX_VALUE
               || usedStorage == Long.MAX_VALUE;
  }

  private void setupShortcutList(
      final RecyclerView list, FrameLayout container, boolean active) {
    // Each row's container holds its own right arrow button.
    final ImageButton rightArrow = (ImageButton) container.findViewById(R.id.right_arrow_btn);

    final LocationsLinearLayoutManager layoutManager =
        new LocationsLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
    // Active rows get the arrow, its click handler and an ArrowScrollListener added to the list on
    // every call.
    if (active) {
      layoutManager.setArrow(rightArrow);
      rightArrow.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            // The scroll target is three positions past the value from
            // findLastVisibleItemPosition(). For 2 the list scrolls to 5.
            int positionAllItemsVisible = layoutManager.findLastVisibleItemPosition() + 4 - 1;
            list.smoothScrollToPosition(positionAllItemsVisible);
          } catch (ClassCastException e) {
            Logs.error(TAG, e.getMessage(), e);
          }
        }
      });
      list.addOnScrollListener(new ArrowScrollListener(layoutManager, rightArrow));
    } else {
      // Needs a ShortcutAdapter already set on the list, which is why callers call setAdapter
      // before this method.
      ShortcutAdapter adapter = (ShortcutAdapter) list.getAdapter();
      adapter.setScrollEnabled(false);
      layoutManager.setScrollEnabled(false);
      rightArrow.setVisibility(View.GONE);
    }
    // One decoration instance is shared by every row; setupRecents removes it from the recents
    // list when hiding that row.
    list.addItemDecoration(spacingDecoration);
    list.setLayoutManager(layoutManager);
  }
}

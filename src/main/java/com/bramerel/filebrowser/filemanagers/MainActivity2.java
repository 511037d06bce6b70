/*
 * Main screen activity of the file browser: it builds the toolbar, navigation drawer, breadcrumb
 * strip, floating action button and view-mode toggle, then turns incoming intents into open panels
 * through OpenUtils. onCreate inflates the views and opens the home location. Each onResume
 * refreshes the network and consent data, schedules a version check and, once storage permission
 * is granted, takes the pending intent (a stored first-start intent or the current one). It
 * handles that intent, manages the index job and runs the startup dialogs. The chooser paths cast
 * this activity to FileChooserActivity. A static instance, a main-thread handler for delayed
 * navigation and a list of back-press listeners are shared across these paths.
 */
package com.bramerel.filebrowser.filemanagers;

import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Strings;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.index.IndexUtil;
import com.bramerel.filebrowser.filemanagers.gui.DailyLinkTask;
import com.bramerel.filebrowser.filemanagers.gui.FileIcons;
import com.bramerel.filebrowser.filemanagers.gui.OpenUtils;
import com.bramerel.filebrowser.filemanagers.gui.PanelCategory;
import com.bramerel.filebrowser.filemanagers.gui.activities.ConsentActivity;
import com.bramerel.filebrowser.filemanagers.gui.adapters.layoutmanager.BreadcrumbLinearLayoutManager;
import com.bramerel.filebrowser.filemanagers.gui.drawer.DrawerBurgerArrowListener;
import com.bramerel.filebrowser.filemanagers.gui.drawer.NavigationDrawer;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelContract;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelFragment;
import com.bramerel.filebrowser.filemanagers.gui.widget.FabController;
import com.bramerel.filebrowser.filemanagers.gui.widget.PanelHost;
import com.bramerel.filebrowser.filemanagers.gui.widget.ViewTypeSelector;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundTask;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;
import com.bramerel.filebrowser.filemanagers.jobs.JobManager;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;
import com.bramerel.filebrowser.filemanagers.preference.LaunchCounter;
import com.bramerel.filebrowser.filemanagers.search.SearchFragment;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;
import com.bramerel.filebrowser.filemanagers.util.Preconditions2;
import com.bramerel.filebrowser.filemanagers.util.UpgradeUtil;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;
import com.veldalor.esexplorer.Action;
import com.veldalor.esexplorer.AdsUtil;
import com.veldalor.esexplorer.ShowDialogUpdate;
import com.veldalor.esexplorer.more.CountShowMoreApp;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import unnamed.Analytics;
import unnamed.AnalyticsPlatform;
import unnamed.BaseActivity;
import unnamed.BaseDialogFragment;
import unnamed.BaseSelectionFragment;
import unnamed.BreadcrumbAdapter;
import unnamed.Breadcrumb;
import unnamed.BreadcrumbItemDecoration;
import unnamed.BreadcrumbUtils;
import unnamed.CloudAccount;
import unnamed.ConsentData;
import unnamed.ConsentRules;
import unnamed.DeviceIdentity;
import unnamed.DialogCallback;
import unnamed.DialogListener;
import unnamed.HomeFragment;
import unnamed.JobStatusDialog;
import unnamed.LocationShortcut;
import unnamed.Logs;
import unnamed.ManageLocationsFragment;
import unnamed.MimeType;
import unnamed.NewVersionDialog;
import unnamed.PermissionRationaleDialog;
import unnamed.PostAddAccountFragment;
import unnamed.RateCheck;
import unnamed.RateDialog;
import unnamed.RecentShortcut;
import unnamed.SearchConfig;
import unnamed.SearchQuery;
import unnamed.SelectionCallback;
import unnamed.ShortcutManager;
import unnamed.ShortcutParser;
import unnamed.StorageScanJob;
import unnamed.VersionChecker;
import unnamed.WhatsNewDialog;

/**
 * Panels call back through PanelHost and FabController to drive the breadcrumbs, the FAB and the
 * view-settings button. Dialogs report their buttons through DialogListener by tag.
 */
public class MainActivity2 extends BaseActivity implements SelectionCallback,
        FabController, PanelHost, DialogListener {

    private static final String TAG = "MainActivity";
    /**
     * Static, so the What's New check runs at most once per process, even when the activity is
     * recreated.
     */
    private static boolean whatsNewShown;
    /**
     * Set at the start of onCreate and cleared in onDestroy only if it still points at the
     * activity being destroyed. An older instance finishing late therefore cannot null out a newer
     * one.
     */
    private static MainActivity2 INSTANCE;
    DrawerLayout drawerLayout;
    NavigationDrawer navigationDrawer;
    PermissionDialog permissionHelper;
    DrawerBurgerArrowListener drawerHelper;
    private Handler handler;
    private RecyclerView breadcrumbList;
    private BreadcrumbAdapter breadcrumbAdapter;
    private LinearLayout breadcrumbContainer;
    private LinearLayout settingsContainer;
    private ImageView imageView;
    /**
     * Refreshed in each onResume and read by isExistingGdprUser together with mcc.
     */
    private ConsentData networkInfo;
    private FloatingActionButton fab;
    /**
     * Mobile country code parsed in onResume, or -1 when the value cannot be parsed as an integer.
     */
    private int mcc;
    /**
     * Asked in insertion order when back is pressed. The first listener whose handleBack returns
     * true consumes the key.
     */
    ArrayList<BackPressListener> panelListeners = new ArrayList<>();
    /**
     * True while the FAB sits at its resting position. raiseFab and hideFab flip it, so repeated
     * calls in the same direction do not stack translations.
     */
    private boolean fabShown = true;
    private ViewTypeSelector.ViewType viewMode = ViewTypeSelector.ViewType.NONE;
    /**
     * Kept so the analytics-ready listener is registered at most once, however many times onResume
     * runs before analytics initialises.
     */
    private AnalyticsPlatform.Listener authListener;
    /**
     * Two-press exit flag. onKeyDown sets it on the first back press at the last back-stack entry
     * and clears it on any key that falls through to super.
     */
    boolean backPressedOnce = false;

    /**
     * Returns true only when it has just started the consent screen. If analytics is not
     * initialised yet, it registers a listener that calls this method again once analytics is
     * ready and returns false for now. The result of that later call is ignored, so
     * runStartupTasks has already gone on to its dialogs by then.
     */
    private boolean showConsentIfNeeded() {
        final boolean isConsentActivityShown;
        if (Analytics.getInstance().isInitialized()) {
            if (isExistingGdprUser()) {
                Intent intent = new Intent(this, ConsentActivity.class);
                // NEW_TASK together with CLEAR_TASK replaces the whole task with the consent
                // screen, so this activity does not remain behind it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("is.new.user", false);
                startActivity(intent);
                isConsentActivityShown = true;
            } else {
                isConsentActivityShown = false;
            }
        } else {
            if (authListener == null) {
                authListener = new AnalyticsPlatform.Listener() {
                    @Override
                    public void onAnalyticsReady(AnalyticsPlatform platform) {
                        showConsentIfNeeded();
                    }
                };
                Analytics.getInstance().addListener(authListener);
            }
            isConsentActivityShown = false;
        }
        return isConsentActivityShown;
    }

    /**
     * The rate check runs as a BackgroundTask and reports back in onResult. The dialog is shown
     * only if the check says so and none of the three rate-dialog tags is already in the fragment
     * manager. That keeps repeated resumes from stacking a second dialog over one already on
     * screen.
     */
    private void showRateDialog() {
        RateCheck.Request request = RateCheck.createRequest(getPackageName());
        new BackgroundTask<RateCheck.Result>(this, request) {
            @Override
            protected void onResult(RateCheck.Result result) {
                if (result.shouldShow() && MainActivity2.this.getSupportFragmentManager().findFragmentByTag(
                    "RateTheAppSmiley") == null
                    && MainActivity2.this.getSupportFragmentManager().findFragmentByTag(
                    "RateTheAppStore") == null
                    && MainActivity2.this.getSupportFragmentManager().findFragmentByTag(
                    "RateTheAppFeedback") == null) {
                    RateDialog.newInstance().show(MainActivity2.this.getSupportFragmentManager(),
                                 "RateTheAppSmiley");
                }
            }
        }.start();
    }

    /**
     * Both conditions must hold: the remote boolean flag (false when absent) and ConsentRules for
     * the consent data and mcc gathered in the last onResume.
     */
    private boolean isExistingGdprUser() {
        final boolean firebaseGdprExistingUser = Analytics.getInstance()
            .getBoolean(Analytics.Provider.Firebase, "gdpr_existing_user", false);
        return firebaseGdprExistingUser && ConsentRules.requiresConsent(networkInfo, mcc);
    }

    /**
     * The static flag is set before WhatsNewDialog.shouldShow is consulted, so a false answer is
     * also not re-checked during this process.
     */
    private void showWhatsNew() {
        if (!whatsNewShown) {
            whatsNewShown = true;

            if (WhatsNewDialog.shouldShow(this)) {
                final BaseDialogFragment whatsnew = WhatsNewDialog.newInstance();
                final FragmentManager fm = getSupportFragmentManager();
                if (fm.findFragmentByTag("WhatsNew") == null) {
                    whatsnew.show(fm, "WhatsNew");
                }
            }
        }
    }

    /**
     * Opens a directory that arrived as a content URI under the app's own filesystem provider. The
     * URI is first rewritten to a file URI by toFileUri. When the rewrite yields null because the
     * prefix is absent, nothing is opened. Otherwise the target always opens as a directory in
     * BROWSE mode, titled with the my_files string.
     */
    private void handleDirectoryIntent(final Intent intent) {
        if (intent != null) {
            intent.getAction();
            final Uri data = intent.getData();
            final String type = intent.getType();
            final Intent viewIntent = new Intent(ASTRO.getInstance(), MainActivity2.class);
            viewIntent.setAction(Intent.ACTION_VIEW);
            final Uri fileUri = toFileUri(data);
            if (type.equalsIgnoreCase("vnd.android.cursor.item/com.metago.filemanager.dir")) {
                viewIntent.putExtra("mime_type_key", "c.m.a.dir");
                viewIntent.putExtra("is_dir_key", true);
            }
            if (fileUri != null) {
                viewIntent.putExtra("com.metago.net.fm.extra_file_path", fileUri.toString());
                OpenUtils.openUriWithType(this, fileUri, true, MimeType.parse("c.m.a.dir"), false,
                                          getString(R.string.my_files),
                                          FilePanelContract.Mode.BROWSE);
            }
        }
    }

    /**
     * Starts a DailyLinkTask when no daily link has been stored yet. The home location is opened
     * only outside the file chooser and only when the back stack is empty. Without that check, a
     * recreation that restores the back stack would push another home panel. An empty
     * home_directory preference opens HomeFragment; any other value is parsed as a URI and opened
     * directly.
     */
    private void openHomeDirectory() {
        final String dailyLink = FileManagerSettings.getPreferences()
            .getString("dialy_link_key", null);
        if(dailyLink == null){
            new DailyLinkTask().start(new Void[]{null, null, null});
        }
        if (!isFileChooser(this)
            && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            final String homeDirectory = FileManagerSettings.getPreferences()
                .getString("home_directory", "");
            if (homeDirectory.isEmpty()) {
                NavigationDrawer.navigateTo(this, HomeFragment.newInstance());
            } else {
                OpenUtils.openTargetDirectly(this, new LocationShortcut(Uri.parse(homeDirectory)));
            }
        }
    }

    /**
     * The rate, new-version and What's New dialogs run only when the consent screen was not
     * launched, so they never appear over or before it. What's New additionally requires
     * UpgradeUtil to report an upgrade, which onCreate detects first.
     */
    private void runStartupTasks() {
        if (!showConsentIfNeeded()) {
            showRateDialog();
            showNewVersionDialog();
            if (UpgradeUtil.isUpgrade()) {
                showWhatsNew();
            }
        }
    }

    /**
     * Called from onCreate and again through runStartupTasks on each resume. The week is 604800000
     * ms (7 × 24 × 3600 × 1000). With the last notice 3 days ago nothing happens. With the last
     * notice 8 days ago, or a stored time later than now, the dialog shows if an update is flagged
     * and not ignored. The current time is saved before the dialog is shown, so the second call in
     * the same launch falls inside the week and shows nothing.
     */
    public void showNewVersionDialog() {
        final SharedPreferences sp = getSharedPreferences("app_version_preference",
                                                          Context.MODE_PRIVATE);
        final long lastTime = sp.getLong(
            "last_app_update_app_notification_time", 0);
        final long currentTime = System.currentTimeMillis();

        // True while less than a week has passed since the last notification
        final boolean timePassed = (currentTime - lastTime) < 604800000L
                                   && (currentTime - lastTime) >= 0;

        final boolean ignoreVersion = sp.getBoolean(
            "ignore_version_update", false);

        final boolean isNewRelease = !timePassed && !ignoreVersion && sp.getBoolean(
            "app_update_available", false);

        if (isNewRelease) {
            final SharedPreferences.Editor editor = sp.edit();

            editor.putLong(
                "last_app_update_app_notification_time", currentTime);
            editor.apply();

            final BaseDialogFragment dialog = NewVersionDialog.newInstance(sp.getString(
                "latest_mdm_install_uri", ""));
            // This activity receives the buttons in onDialogAction under the "NewVersion" tag. A
            // negative answer there sets ignore_version_update, which stops this dialog for good.
            dialog.setListener(this);
            dialog.show(getSupportFragmentManager(), "NewVersion");
        }
    }

    /**
     * Cancel all outstanding notifications.
     */
    public void cancelNotifications() {
        ((NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE))
            .cancelAll();
    }

    /**
     * The null check covers layouts without a drawer. The same guard is repeated in the other
     * drawer helpers.
     */
    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Request code 9 relays a nested activity's result straight to this activity's own caller and
     * then finishes. Any other request code is left to the superclass.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logs.debug(this, "onActivityResult MainActivity requestCode: " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * INSTANCE is published before super.onCreate, so getInstance works during base-class setup.
     * If setupActivity decides to finish the activity, the method returns before any view is
     * inflated.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        AdsUtil.start(this, "YOUR_ADS_APP_ID");
        INSTANCE = this;
        Logs.debug(this, "onCreate savedInstanceState: ", savedInstanceState);
        super.onCreate(savedInstanceState);

        setupActivity(true);

        if (isFinishing()) {
            Logs.debug(this, "App is finishing, exiting onCreate");
            return;
        }

        // Created here because onResume and onRequestPermissionsResult rely on it. It must exist
        // before the first resume.
        permissionHelper = new PermissionDialog(this);
        permissionHelper.setRequireRestart(false);

        setContentView(R.layout.main);

        Action.setNativeAdsDelay(this);
        Action.setBannerDelay(this);
        ShowDialogUpdate.showDialogUpdate(this);
        CountShowMoreApp.countToShowDialog(this);
        Toolbar mainToolbar = findViewById(R.id.main_toolbar);
        mainToolbar.setTitle(R.string.astro);
        setSupportActionBar(mainToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        drawerLayout = findViewById(R.id.left_drawer);
        navigationDrawer = findViewById(R.id.nav_view);
        breadcrumbContainer = findViewById(R.id.breadcrumb_container);
        breadcrumbList = findViewById(R.id.breadcrumb_list);
        breadcrumbAdapter = new BreadcrumbAdapter(this);
        breadcrumbList.setAdapter(breadcrumbAdapter);
        // An orientation of 0 is LinearLayoutManager.HORIZONTAL, not reversed, so crumbs run left
        // to right.
        breadcrumbList.setLayoutManager(
            new BreadcrumbLinearLayoutManager(this, 0,
                                              false));
        breadcrumbList.addItemDecoration(new BreadcrumbItemDecoration(this));
        // Whenever crumbs are inserted, the list scrolls to the last one, which keeps the deepest
        // path segment in view after onLocationChanged replaces the items.
        breadcrumbAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                breadcrumbList.smoothScrollToPosition(breadcrumbAdapter.getItemCount() - 1);
            }
        });

        // Created on the UI thread, so it posts to the main looper. onPause and the click paths
        // clear it with removeCallbacksAndMessages(null).
        handler = new Handler();

        ((ImageView) findViewById(R.id.btn_home)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropping earlier pending callbacks means rapid taps schedule only one
                // navigation. goHome clears any selection first, and the 300 ms delay lets that
                // settle before the home fragment opens.
                handler.removeCallbacksAndMessages(null);
                goHome();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reuses the HomeFragment already registered under that tag, and creates a
                        // new one only when none exists.
                        Fragment frag = getSupportFragmentManager().findFragmentByTag("HomeFragment");
                        if (frag == null) {
                            frag = HomeFragment.newInstance();
                        }
                        openFragment(frag);
                    }
                }, 300);
            }
        });

        settingsContainer = findViewById(R.id.view_settings_container);
        imageView = findViewById(R.id.image_view);
        fab = findViewById(R.id.fab);

        // Drawer wiring happens only when the layout provides a DrawerLayout. The navigation view
        // is cast to DrawerListener, so it must implement that interface or this line throws
        // ClassCastException.
        if (drawerLayout != null) {
            drawerHelper = new DrawerBurgerArrowListener(this);
            drawerLayout.addDrawerListener((DrawerLayout.DrawerListener) navigationDrawer);
            drawerLayout.addDrawerListener(drawerHelper);
            drawerLayout.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int code, KeyEvent event) {
                    // Returns false so the drawer never swallows key events; they continue to the
                    // activity's onKeyDown.
                    Logs.debug(this, "Drawer onKey code:", code);
                    return false;
                }
            });
        }

        // Must run before runStartupTasks in onResume, which asks UpgradeUtil.isUpgrade to decide
        // on What's New.
        UpgradeUtil.detectUpgrade(this);
        UpgradeUtil.resetDefaultStartLocation();

        openHomeDirectory();
        // Counts only fresh launches from the launcher action. Recreations with saved state and
        // other entry actions are not counted.
        if (savedInstanceState == null && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            LaunchCounter.getInstance().incrementCounter();
        }

        SearchFragment.clearSavedSearch();

        cancelNotifications();
        showNewVersionDialog();

    }

    @Override
    protected void onDestroy() {
        Logs.trace(this, "onDestroy");
        // Only clears the static reference if this instance still owns it.
        if (INSTANCE == this) {
            INSTANCE = null;
        }
        super.onDestroy();
    }

    /**
     * Back is handled in this order: the intercept hook, the panel listeners, closing a drawer
     * that is even partly visible, then the two-press exit when exactly one back-stack entry
     * remains. Example with one entry: the first press shows a toast and sets backPressedOnce; the
     * second press finishes. Any other key, or back with a deeper stack, resets the flag and goes
     * to super, which pops the stack.
     */
    @Override
    public boolean onKeyDown(final int code, final KeyEvent event) {
        Logs.debug(this, "onKeyDown code:", code);
        if (code == KeyEvent.KEYCODE_BACK) {
            if (shouldInterceptBack()) {
                return true;
            }
            for (BackPressListener panelListener : panelListeners) {
                if (panelListener != null && panelListener.handleBack()) {
                    return true;
                }
            }

            if (isDrawerVisible()) {
                closeDrawer();
                return true;
            }
            final int count = getSupportFragmentManager().getBackStackEntryCount();
            if (count == 1 || isFileChooser(this) && count == 1) {
                if (backPressedOnce) {
                    finish();
                    return true;
                }
                backPressedOnce = true;
                Toast.makeText(ASTRO.getInstance(), getString(R.string.press_back_to_exit), Toast.LENGTH_LONG).show();
                return true;
            }
        }
        backPressedOnce = false;
        return super.onKeyDown(code, event);
    }

    /**
     * Only stores the new intent. onResume, which follows onNewIntent, reads it through
     * getLaunchIntent and handles it there.
     */
    @Override
    public void onNewIntent(final Intent intent) {
        Logs.trace(this, "onNewIntent");
        if (intent == null) {
            return;
        }

        Logs.debug(this, "onNewIntent action:", intent.getAction(),
               "  data:", intent.getDataString());
        setIntent(intent);
    }

    /**
     * The toolbar home button toggles the drawer instead of navigating up. The three manage
     * entries open ManageLocationsFragment in different edit modes and close the drawer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            final boolean open = isDrawerOpen();
            Logs.debug(this, "onOptionsItemSelected home open: ", open);
            if (open) {
                closeDrawer();
            } else {
                openDrawer();
            }
            return true;
        }
        switch (item.getItemId()) {
            case R.id.menu_manage_bookmarks:
                openFragment(ManageLocationsFragment.newInstance(ManageLocationsFragment.EditType.BOOKMARKS));
                closeDrawer();
                return true;
            case R.id.menu_manage_locations:
                openFragment(ManageLocationsFragment.newInstance(ManageLocationsFragment.EditType.LOCATIONS));
                closeDrawer();
                return true;
            case R.id.menu_manage_searches:
                openFragment(ManageLocationsFragment.newInstance(ManageLocationsFragment.EditType.SEARCHES));
                closeDrawer();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pending delayed navigations from the home button or breadcrumbs are cancelled, so they
     * cannot run while the activity is paused.
     */
    @Override
    public void onPause() {
        Logs.trace(this, "onPause");
        super.onPause();
        navigationDrawer.pause();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Syncs the burger/arrow icon after the drawer state has been restored.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        refreshDrawer();
    }

    /**
     * While the drawer is open the menu is cleared and false is returned, which hides the options
     * menu. Otherwise the menu that super prepared stays visible.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Logs.trace(this, "onPrepareOptionsMenu before super");
        super.onPrepareOptionsMenu(menu);
        Logs.trace(this, "onPrepareOptionsMenu after super");
        boolean menuVisible = true;
        final boolean drawerOpen = isDrawerOpen();
        if (drawerOpen) {
            if (menu != null) {
                menu.clear();
            }
            menuVisible = false;
        }
        return menuVisible;
    }

    /**
     * permissionHelper folds the result into bit flags. Flag 128 brings up the rationale dialog.
     * Flag 256 reattaches the selection fragment so it reloads with the new access. During
     * onboarding, a granted storage permission also saves the storage roots and submits a storage
     * scan job. Only grantResults[0] is checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        int result = permissionHelper.onRequestPermissionsResult(requestCode, permissions,
                                                                 grantResults);

        if (Permissions.containsFlag(result, 128)) {
            Permissions.showRationaleDialog(this, true, permissions);
        } else if (Permissions.containsFlag(result, 256)) {
            BaseSelectionFragment frag = getSelectionFragment();
            if (frag != null) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
                // Detaching and reattaching in one transaction rebuilds the fragment's view.
                // commitAllowingStateLoss is used because this callback can arrive after the state
                // has been saved.
                fragmentTransaction.detach(frag);
                fragmentTransaction.attach(frag);
                fragmentTransaction.commitAllowingStateLoss();
            }
            if (getIntent() != null && getIntent().getBooleanExtra(
                "extra.is.onboarding", false)) {
                if (Arrays.equals(permissions, Permissions.STORAGE_PERMISSIONS)) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        FileUtils.saveUris(FileUtils.getStorageRootUris());
                        JobManager.submit(
                            ASTRO.getInstance().getApplicationContext(),
                            StorageScanJob.createJob(null, true),
                            null);
                    }
                }
            }
        }
    }

    /**
     * versionCheckScheduled is a constant true, so a version check is scheduled on every resume
     * using the device identifier.
     */
    @Override
    public void onResume() {
        Logs.trace(this, "onResume");
        super.onResume();

        final boolean versionCheckScheduled = true;

        Logs.info(TAG, String.format(Locale.CANADA, "--- onResume(Version check scheduled: %b)",
                                            versionCheckScheduled));

        try {
            // Any non-numeric MCC, including an empty string, lands in the catch and becomes -1.
            mcc = Integer.parseInt(DeviceIdentity.getMcc(this));
        } catch (NumberFormatException ignored) {
            mcc = -1;
            Logs.error(TAG, "There was an error parsing the Mcc value!");
        }

        networkInfo = DeviceIdentity.getConsent(this);

        if (versionCheckScheduled) {
            final String imei = DeviceIdentity.getDeviceId(this);
            VersionChecker.scheduleCheck(this, imei);
        }

        // On Android M and later, a missing storage permission stops the resume here. No intent is
        // handled, the drawer is not refreshed, the index job is untouched and no startup dialog
        // runs until a later resume with the permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Permissions
            .isGranted(permissionHelper.checkPermissions(Permissions.STORAGE_PERMISSIONS))) {
            return;
        }

        // After handling, the activity intent is replaced with an empty one. The next resume then
        // sees a null action and does nothing, instead of reopening the same target. A stored
        // first-start intent is consumed by getLaunchIntent itself.
        setPendingIntent(getLaunchIntent());
        if(getPendingIntent() != null) {
            handleIntent(getPendingIntent());
            setIntent(new Intent());
        }
        refreshDrawer();

        // The background index job is scheduled only when the background_index preference is on
        // (default true) and the device runs a version earlier than Pie. Otherwise any scheduled
        // job is cancelled. startIndexJob is called in both cases.
        if (FileManagerSettings.getPreferences().getBoolean(
            "background_index", true) && !FileUtils
            .isAndroidPieOrLater()) {
            if (!IndexUtil.isIndexJobScheduled(this)) {
                IndexUtil.scheduleIndexJob(this);
            }
        } else {
            IndexUtil.cancelIndexJob(this);
        }
        IndexUtil.startIndexJob();
        runStartupTasks();
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public boolean onSearchRequested() {
        Logs.debug(this, "onSearchRequested");
        return super.onSearchRequested();
    }

    @Override
    public void onStart() {
        Logs.debug(this, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logs.debug(this, "onStop");
        super.onStop();
    }

    /**
     * Up pops a single back-stack entry and always reports the event as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        getSupportFragmentManager().popBackStack();
        return true;
    }

    /**
     * Only clears the current selection. The actual navigation is posted separately by its callers
     * after a delay.
     */
    public void goHome() {
        if (getSelection() != null) {
            clearSelection();
        }
    }

    /**
     * A URI-form intent saved under "firststart" is used once. It is removed with a synchronous
     * commit after it parses. If parsing throws, the key stays in place and the current activity
     * intent is returned instead.
     */
    public Intent getLaunchIntent() {
        SharedPreferences prefFirstStart = getSharedPreferences("firststart", MODE_PRIVATE);
        Intent returnIntent = null;
        if (prefFirstStart.contains("preference.main.intent")) {
            try {
                returnIntent = Intent.parseUri(
                    prefFirstStart.getString("preference.main.intent", ""),
                    Intent.URI_INTENT_SCHEME);
                prefFirstStart.edit().remove("preference.main.intent").commit();
            } catch (URISyntaxException e) {
                e.getMessage();
            }
        }

        if (null == returnIntent) {
            return getIntent();
        }
        return returnIntent;
    }

    public NavigationDrawer getNavigationDrawer() {
        return navigationDrawer;
    }

    public ViewTypeSelector.ViewType getViewMode() {
        return viewMode;
    }

    /**
     * "Open" means fully open. isDrawerVisible below also counts a drawer mid-slide, which lets
     * back close it while it is being dragged.
     */
    public boolean isDrawerOpen() {
        if (drawerLayout != null) {
            return drawerLayout.isDrawerOpen(navigationDrawer);
        }
        return false;
    }

    public boolean isDrawerVisible() {
        if (drawerLayout != null) {
            return drawerLayout.isDrawerVisible(navigationDrawer);
        }
        return false;
    }

    public void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(navigationDrawer);
        }
    }

    public void refreshDrawer() {
        if (drawerHelper != null) {
            drawerHelper.syncIconState();
        }
    }

    /**
     * Builds a FileInfo from the account's URI, MIME type and label, and hands it to the image
     * opener together with the account.
     */
    private void openFileInfo(CloudAccount account) {
        FileInfo.FileInfoBuilder fileInfoBuilder = FileInfo.builder(account.getUri());
        fileInfoBuilder.mimetype = MimeType.parse(account.getType());
        fileInfoBuilder.name = account.getLabelName();
        OpenUtils.openImage(this, fileInfoBuilder.build(), account);
    }

    private void openUri(Uri uri) {
        OpenUtils.openUri(this, uri,
                          false, getString(R.string.my_files),
                          FilePanelContract.Mode.BROWSE);
    }

    /**
     * Checks run in this order: null, launcher category (skipped), USB OTG action (shows home),
     * shortcut-encoded targets, then dispatch on the action. Each branch that handles the intent
     * returns or ends the chain, so at most one handler runs.
     */
    private void handleIntent(final Intent intent) {
        if (intent == null) {
            Logs.error(this, "handleIntent intent is null");
            return;
        }

        Logs.debug(this, "handleIntent intent action:", intent.getAction(),
               "  data:", intent.getDataString());

        FileUtils.logBundle("Extras 1", intent.getExtras());

        if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            Logs.debug(this, "Skipping launcher intent");
            return;
        }

        if ("com.filemanager.explorer.action.USB_OTG_DEVICE".equals(intent.getAction())) {
            replaceContent(HomeFragment.newInstance(), true);
            return;
        }

        // ShortcutParser decodes shortcut extras into an account. Only LocationShortcut,
        // RecentShortcut and SearchQuery are handled here; any other subtype, or null, falls
        // through to action dispatch.
        CloudAccount account = ShortcutParser.fromIntent(intent);
        if (account != null) {
            if (account instanceof LocationShortcut) {
                LocationShortcut shortcut = (LocationShortcut) account;
                final MimeType type = shortcut.getMimeType();
                // Inside the file chooser the location opens in CHOOSE_LOCATION mode. Outside it,
                // image types go to the image viewer and everything else is browsed.
                if (this instanceof FileChooserActivity) {
                    OpenUtils.openUriWithType(this, shortcut.getUri(), type.isDirectory(),
                                              type, false,
                                              shortcut.resolveName(this),
                                              FilePanelContract.Mode.CHOOSE_LOCATION);
                } else if ("image".equals(MimeType.parse(shortcut.getType()).getType())){
                    openFileInfo(shortcut);
                } else {
                    OpenUtils.openLocation(this, shortcut, FilePanelContract.Mode.BROWSE);
                }
                return;
            } else if (account instanceof RecentShortcut) {
                RecentShortcut recentShortcut = (RecentShortcut) account;
                // In the chooser, a recent item is returned straight to the caller with its label
                // in the result. For the get_directory action the item's parent URI is returned,
                // so a recent file yields its folder.
                if (this instanceof FileChooserActivity) {
                    Intent result = new Intent();
                    Uri dirUri;
                    if (getIntent().getAction()
                                   .equalsIgnoreCase("com.filemanager.explorer.intent.action.get_directory")) {
                        dirUri = UriUtils.parentUri(recentShortcut.getUri());
                    } else {
                        dirUri = recentShortcut.getUri();
                    }
                    result.putExtra("key_string", recentShortcut.getLabelName());
                    result.setData(dirUri);
                    setResult(RESULT_OK, result);
                    finish();
                } else {
                    if("image".equals(MimeType.parse(recentShortcut.getType()).getType())){
                        openFileInfo(recentShortcut);
                    } else {
                        OpenUtils.openUriWithType(this, recentShortcut.getUri(),
                                                  recentShortcut.getMimeType().equals(MimeType.DIRECTORY),
                                                  recentShortcut.getMimeType(), false,
                                                  recentShortcut.resolveName(this),
                                                  FilePanelContract.Mode.BROWSE);
                    }
                }
                return;
            } else if (account instanceof SearchQuery) {
                SearchQuery searchQuery = (SearchQuery) account;
                // The panel title and mode are set on the query before it opens: CHOOSE_LOCATION
                // inside the chooser, BROWSE otherwise.
                if (this instanceof FileChooserActivity) {
                    searchQuery.setPanelTitle(searchQuery.resolveName(this));
                    searchQuery.setPanelMode(FilePanelContract.Mode.CHOOSE_LOCATION);
                    if (searchQuery.getPanelCategory() != null) {
                        OpenUtils.openTargetDirectly(this, searchQuery);
                    } else {
                        OpenUtils.openTargetDirectly(this, searchQuery);
                    }
                } else {
                    searchQuery.setPanelTitle(searchQuery.resolveName(this));
                    searchQuery.setPanelMode(FilePanelContract.Mode.BROWSE);
                    if (searchQuery.getPanelCategory() != null) {
                        OpenUtils.openTargetDirectly(this, searchQuery);
                    } else {
                        OpenUtils.openTargetDirectly(this, searchQuery);
                    }
                }
                return;
            }
        }

        String action = intent.getAction();
        String strUri = intent.getDataString();
        intent.getCategories();
        Uri uri = intent.getData();

        // A null action matches no branch and leaves the screen unchanged, which is what happens
        // after onResume resets the intent.
        if (action == null) {
        } else if (action.equalsIgnoreCase(Intent.ACTION_SEARCH)) {
            Logs.debug(this, "ACTION_SEARCH!");
            handleSearch(intent);
        } else if (action.equalsIgnoreCase("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
            // Nothing to do for an attached USB device
        } else if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED)) {
            openUri(uri);
        } else if (action.equalsIgnoreCase(Intent.ACTION_VIEW)) {

            // A "job" scheme opens the job status dialog, and the app's directory MIME type goes
            // to handleDirectoryIntent. Any other data is opened as a URI. Without data, the path
            // comes from an extra; in that branch getData is null, so is_dir_key defaults to true.
            if (uri != null && "job".equals(uri.getScheme())) {
                JobStatusDialog.newInstance(JobId.fromUri(uri))
                                       .show(getSupportFragmentManager(), null);
            } else if (Strings.nullToEmpty(intent.getType())
                              .equalsIgnoreCase("vnd.android.cursor.item/com.metago.filemanager.dir")) {
                handleDirectoryIntent(intent);
            } else if (strUri != null) {
                Logs.debug(this, "onNewIntent opening uri:", uri);

                OpenUtils.openUri(this, uri, false,
                                  getString(R.string.my_files),
                                  FilePanelContract.Mode.BROWSE);

            } else if (strUri == null) {
                final String strPath = intent
                    .getStringExtra("com.metago.net.fm.extra_file_path");
                if (strPath == null) {
                    Logs.error(this, "Missing Uri for view action");
                    return;
                }

                final boolean isDir = intent
                    .getBooleanExtra("is_dir_key",
                                     intent.getData() == null);

                final MimeType mt = MimeType.parse(intent
                                                       .getStringExtra("mime_type_key"));
                final Uri openUri = Uri.parse(strPath);
                OpenUtils.openUriWithType(this, openUri, isDir, mt, false, getString(R.string.my_files), FilePanelContract.Mode.BROWSE);
            }

        } else if (action.equalsIgnoreCase("com.filemanager.explorer.intent.action.view_fragment")) {

            final String name = intent.getStringExtra("com.filemanager.explorer.intent.extra.fragment_name");
            if (name == null) {
                Logs.error(this, "MISSING FRAGMENT_NAME");
                return;
            }
            // Any file panel on top is popped first, so the post-add-account screen replaces it
            // instead of stacking above it.
            if ("frag_post_add_account".equals(name)) {
                FragmentManager frgMgr = getSupportFragmentManager();
                if (frgMgr.findFragmentById(R.id.content) instanceof FilePanelFragment) {
                    frgMgr.popBackStack();
                }

                final PostAddAccountFragment frag = new PostAddAccountFragment();
                frag.setArguments(intent.getExtras());
                openFragment(frag);
            } else if ("frag_manage_locations".equals(name)) {
                final String key = intent.getStringExtra("editType");
                if (key == null) {
                    Logs.error(this,
                           "ManageLocationFragment ARG_EDIT_TYPE is " + "missing");
                    return;
                }
                // EditType.valueOf throws IllegalArgumentException for a name outside the enum.
                // The intent extras are then set as the fragment's arguments.
                final Fragment frag = ManageLocationsFragment.newInstance(ManageLocationsFragment.EditType.valueOf(key));
                frag.setArguments(intent.getExtras());
                openFragment(frag);
            } else if ("PermissionRational".equals(name)) {
                final PermissionRationaleDialog prd = PermissionRationaleDialog
                    .withArguments(intent.getExtras());
                prd.show(getSupportFragmentManager(), "PermissionRational");
            }

        } else if (action.equalsIgnoreCase(Intent.ACTION_GET_CONTENT)) {
            // The choose_dir extra defaults to false, so GET_CONTENT picks files unless the caller
            // asks for folders.
            final boolean bDir = intent.getBooleanExtra("com.filemanager.explorer.intent.extra.choose_dir", false);
            Logs.debug(this, "GET CONTENT chooseDir: ", bDir);
            showFileChooser(intent, FilePanelContract.Mode.CHOOSE_FILE, bDir);
        } else if (action.equalsIgnoreCase(Intent.ACTION_SET_WALLPAPER)) {
            showFileChooser(intent, FilePanelContract.Mode.CHOOSE_FILE, false);
        } else if (action.equalsIgnoreCase("com.filemanager.explorer.intent.action.get_directory")) {
            showFileChooser(intent, FilePanelContract.Mode.CHOOSE_LOCATION, true);
        } else if (action.equalsIgnoreCase(Intent.ACTION_CREATE_SHORTCUT)) {
            handleCreateShortcut(intent);
        } else if ("com.filemanager.explorer.jobs.action.ERROR".equals(action)) {
            Preconditions2.checkNotNull(intent);
            // The error extra is cast to Exception, so a non-Exception value there throws
            // ClassCastException before showJobError runs.
            final Exception error = (Exception) Preconditions2
                .getExtra(intent, "com.filemanager.explorer.jobs.extra.ERROR");

            showJobError(JobId.fromUri(uri),
              error);
        } else if ("com.filemanager.explorer.jobs.action.CANCELED".equals(action)) {
            final JobId jobId = JobId.fromUri(uri);
            Logs.debug(this, "Canceling job ", jobId);
            JobManager.cancel(this, jobId);
        } else {
            // Any unrecognised action hides the message bar that the chooser paths show.
            final TextView msg = findViewById(R.id.message_bar);
            msg.setVisibility(View.GONE);
        }
    }

    /**
     * Casts this activity to FileChooserActivity, so it must only run inside that subclass.
     * Without a MIME type, chooseDir is true. With a type, chooseDir is true only when the calling
     * package is one of the two listed; an unknown caller gives false. Browsing starts at the home
     * URI in CREATE_SHORTCUT mode.
     */
    public void handleCreateShortcut(final Intent intent) {
        FileChooserActivity fca = (FileChooserActivity) this;
        FileChooserActivity.setChooserAction(intent.getAction());

        final TextView msg = findViewById(R.id.message_bar);
        msg.setText(R.string.select_a_file);
        msg.setVisibility(View.VISIBLE);

        final String type = intent.getType();
        final LocationShortcut location = new LocationShortcut();

        location.setPanelMode(FilePanelContract.Mode.CREATE_SHORTCUT);
        location.setFileChooser(true);

        final ComponentName sender = getCallingActivity();

        Logs.debug(this, "showFileChooser  sender:", sender, "  type:", type);
        if (type != null) {
            final String sendPackage =
                sender == null ? null : sender.getPackageName();

            if (sendPackage != null && (sendPackage.equals("com.zalvarex.manager.gm")
                || sendPackage.equals("com.zalvarex.manager.email"))) {
                fca.chooseDir = true;
            } else {
                fca.chooseDir = false;
            }

        } else {
            fca.chooseDir = true;
        }
        location.addTarget(FileUtils.getHomeUri());
        OpenUtils.openTargetDirectly(this, location);
    }

    public void removeListener(BackPressListener listener) {
        panelListeners.remove(listener);
    }

    /**
     * The query is wrapped in wildcards, so "photo" becomes a name filter of "*photo*". Search
     * options passed as APP_DATA build the query; without them a plain user search is made that is
     * case-insensitive and recursive. Results are shown grouped, directories are not listed first,
     * and the default excludes are added.
     */
    void handleSearch(final Intent intent) {

        final String query = intent.getStringExtra(SearchManager.QUERY);
        Logs.debug(this, "handleSearch query:", query);

        FileUtils.logBundle("App Extras:", intent.getExtras());

        // The search screen hands its options as the search's app data; its locations tab saves the
        // targets as the default search targets when the screen pauses.
        final Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
        final SearchQuery searchQuery = appData != null ? new SearchQuery(appData) : new SearchQuery(
            SearchConfig.SearchType.USER_SEARCH);
        searchQuery.setNameInclude("*" + query + "*");
        searchQuery.setPanelCategory(PanelCategory.DIRECTORY);
        searchQuery.setPanelTitle(query);
        searchQuery.setLabelName(query);

        searchQuery.getViewOptions()
            .setViewType(FileManagerSettings.ViewType.GROUPS);
        searchQuery.getViewOptions().setShowDirFirst(false);
        searchQuery.setIconType(FileIcons.IconType.SEARCH);
        if (appData == null) {
            searchQuery.setCaseInsensitive(true);
            searchQuery.setRecursive(true);
        }

        ShortcutManager.addDefaultExcludes(searchQuery);

        OpenUtils.openTargetDirectly(this, searchQuery);
    }

    private Uri toFileUri(final Uri uri) {
        final String uriStr = uri.toString();
        final String fileSystemPrefix = "content://com.filemanager.explorer.filesystem";
        if (uriStr
            .contains(fileSystemPrefix)) {
            return Uri.parse("file" + "://" + uriStr.substring(
                fileSystemPrefix.length()));
        }
        return null;
    }

    /**
     * Casts this activity to FileChooserActivity and records the action and source intent.
     * chooseDir starts as bDir, but when the intent carries a MIME type it is overwritten. It
     * becomes true for a known caller outside the two listed packages, and false for those two or
     * an unknown caller. So bDir stands only when the intent has no type.
     */
    public void showFileChooser(final Intent intent,
                                FilePanelContract.Mode mode, final boolean bDir) {

        FileChooserActivity fca = (FileChooserActivity) this;

        FileChooserActivity.setChooserAction(intent.getAction());
        fca.setSourceIntent(intent);
        fca.chooseDir = bDir;

        final TextView msg = findViewById(R.id.message_bar);
        msg.setText(bDir ? R.string.select_a_folder
                        : R.string.select_a_file);
        msg.setVisibility(View.VISIBLE);

        final String type = intent.getType();
        final CloudAccount location = new LocationShortcut(FileUtils.getHomeUri());
        location.setPanelMode(mode);
        final ComponentName sender = getCallingActivity();

        Logs.debug(this, "showFileChooser  sender:", sender, "  type:", type);
        if (type != null) {
            final String sendPackage =
                sender == null ? null : sender.getPackageName();

            if (sendPackage != null && !sendPackage.equals("com.zalvarex.manager.gm")
                && !sendPackage.equals("com.zalvarex.manager.email")) {
                fca.chooseDir = true;
            } else {
                fca.chooseDir = false;
            }
        }

        OpenUtils.openTargetDirectly(this, location);
    }

    /**
     * GONE rather than INVISIBLE, so the strip gives up its layout space when hidden.
     */
    @Override
    public void setBreadcrumbsVisible(boolean visible) {
        if (breadcrumbContainer != null)
            breadcrumbContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Moves the FAB up by upValue over 400 ms, only from the resting position. hideFab reverses
     * the move, so both must receive the same value for the FAB to return exactly to rest.
     */
    @Override
    public void raiseFab(float upValue){
        if(fab != null && fabShown) {
            fab.animate().translationYBy(-upValue).setDuration(400).start();
            fabShown = false;
        }
    }

    @Override
    public void setViewSettingsClickListener(View.OnClickListener listener) {
        if(imageView != null)
            imageView.setOnClickListener(listener);
    }

    @Override
    public void setFabClickListener(View.OnClickListener listener) {
        if(fab != null)
            fab.setOnClickListener(listener);
    }

    /**
     * Undoes raiseFab by translating down by upValue. It acts only while the FAB is raised.
     */
    @Override
    public void hideFab(float upValue){
        if(fab != null && !fabShown) {
            fab.animate().translationYBy(upValue).setDuration(400).start();
            fabShown = true;
        }
    }

    public void onReady(boolean ready) {

    }

    /**
     * The icon shows the mode a tap would switch to: a list view shows the grid icon and a grid
     * view the list icon. Any other mode, including NONE, hides the settings container. imageView
     * is expected whenever settingsContainer is present.
     */
    @Override
    public void setViewMode(ViewTypeSelector.ViewType mode) {
        viewMode = mode;
        if (settingsContainer != null) {
            settingsContainer.setVisibility(View.VISIBLE);
            switch (mode) {
                case LIST:
                    imageView.setImageResource(R.drawable.ic_grid_view);
                    break;
                case GRID:
                    imageView.setImageResource(R.drawable.ic_list_view);
                    break;
                default:
                    settingsContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * "NewUSBDevice" shows HomeFragment unless it is already the current fragment. A negative
     * answer on "NewVersion" stores ignore_version_update, which stops showNewVersionDialog from
     * ever offering the update again. Other tags are ignored.
     */
    @Override
    public void onDialogAction(String tag, DialogCallback.ButtonType action) {
        switch (tag) {
            case "NewUSBDevice":
                if (!(getCurrentFragment() instanceof HomeFragment))
                    replaceContent(HomeFragment.newInstance(),
                                          true);
                break;
            case "NewVersion":
                if (action == DialogCallback.ButtonType.Negative) {
                    final SharedPreferences sp = getSharedPreferences(
                        "app_version_preference",
                        Context.MODE_PRIVATE);
                    sp.edit().putBoolean("ignore_version_update", true).apply();
                }
                break;
        }
    }

    /**
     * Replacing the items fires the adapter observer registered in onCreate, which scrolls to the
     * newest crumb.
     */
    @Override
    public void onLocationChanged(CloudAccount account, String path) {
        breadcrumbAdapter.setItems(BreadcrumbUtils.getBreadcrumbItems2(account, path));
    }

    /**
     * The last crumb is the current location, so tapping it does nothing. With 4 crumbs, position
     * 3 is ignored and positions 0–2 navigate. Navigation follows the home button pattern: clear
     * pending callbacks, clear the selection, then open after 300 ms.
     */
    @Override
    public void onBreadcrumbClicked(final Breadcrumb location, final int position) {
        if (position != breadcrumbAdapter.getItemCount() - 1) {
            handler.removeCallbacksAndMessages(null);
            goHome();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BreadcrumbUtils.openBreadcrumb(MainActivity2.this, location, position);
                }
            }, 300);
        }
    }

    @Override
    public void setFabVisible(boolean visible){
        if(fab != null){
            if(visible){
                fab.show();
            }else{
                fab.hide();
            }
        }
    }

    public static boolean isFileChooser(BaseActivity activity) {
        return activity instanceof FileChooserActivity;
    }

    /**
     * Returns null before the first onCreate and after the current instance is destroyed.
     */
    public static MainActivity2 getInstance() {
        return INSTANCE;
    }

    /**
     * Reports breadcrumbs only when the adapter holds at least one item.
     */
    @Override
    public boolean hasBreadcrumbs() {
        return breadcrumbAdapter.getItemCount() > 0;
    }

    /**
     * Null is ignored, but duplicates are kept, so a listener added twice is asked twice.
     * removeListener removes only one occurrence.
     */
    public void addListener(BackPressListener listener) {
        if (listener == null) {
            return;
        }
        panelListeners.add(listener);
    }

    /**
     * Always false, so back handling always goes on to the panel listeners.
     */
    private boolean shouldInterceptBack() {
        return false;
    }

}

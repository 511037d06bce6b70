/*
 * Runs the app's settings screen. onCreate inflates the preference XML, looks up each preference
 * by key into a field, loads stored values into the widgets and then attaches the listeners. Each
 * checkbox handler writes a Boolean under its own key. The five list preferences share this
 * activity's onPreferenceChange, which maps the chosen index to an enum constant. Action rows open
 * PreferenceDialogActivity in a mode named by a "dialog.type" extra, start index work, clear data
 * or copy the user id. A push receiver is registered in onResume and unregistered in onPause.
 */
package com.bramerel.filebrowser.filemanagers.preference;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.dialogs.activity.PreferenceDialogActivity;
import com.bramerel.filebrowser.filemanagers.filesystem.index.ClearIndexFuture;
import com.bramerel.filebrowser.filemanagers.filesystem.index.IndexManager;
import com.bramerel.filebrowser.filemanagers.filesystem.index.IndexRefreshTask;
import com.bramerel.filebrowser.filemanagers.jobs.JobManager;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundTask;
import com.bramerel.filebrowser.filemanagers.receiver.PushMessageReceiver;
import com.bramerel.filebrowser.filemanagers.thumbnails.ThumbnailCache;
import com.bramerel.filebrowser.filemanagers.util.AppUtils;
import com.bramerel.filebrowser.filemanagers.util.ArrayUtils;

import unnamed.SearchQuery;
import unnamed.SearchConfig;
import unnamed.DeviceIdentity;
import unnamed.AnalyticsEvent;
import unnamed.Analytics;
import unnamed.ShortcutManager;
import unnamed.IndexRefreshRequest;
import unnamed.ClearDataJob;
import unnamed.EmptyJob;
import unnamed.DirOptionsCache;
import unnamed.Logs;
import unnamed.PreferenceProvider;

/**
 * Implements OnPreferenceChangeListener so the activity itself can be the shared handler that
 * onCreate registers on the five list preferences.
 */
public final class PreferencesActivity extends PreferenceActivity implements OnPreferenceChangeListener {
    /**
     * These are static so the static bindClearData handler can read and untick them. Each onCreate
     * overwrites them with that instance's preferences, so they refer to the activity created most
     * recently.
     */
    static CheckBoxPreference clearCacheCheck;
    static CheckBoxPreference clearLocationsCheck;
    static CheckBoxPreference clearSearchesCheck;
    static CheckBoxPreference clearRecentsCheck;
    static CheckBoxPreference clearBookmarksCheck;
    /**
     * The reset button refreshes this adapter. It starts as the root screen's adapter, and
     * bindRootAdapterRefresh replaces it with the adapter of the sub-screen last clicked.
     */
    static BaseAdapter rootAdapter;

    CheckBoxPreference listDirsFirstPref;
    CheckBoxPreference showRecentsPref;
    ListPreference gridDefaultSizePref;
    ListPreference gridDefaultSortPref;
    ListPreference listDefaultSizePref;
    ListPreference listDefaultSortPref;
    ListPreference viewTypePref;
    ListLabelPreference locationsViewTypePref;
    ListLabelPreference viewSizePref;
    ButtonPreference clearDirOptionsButton;
    ButtonPreference resetPreferencesButton;
    Preference privacyPref;
    /**
     * Created in onCreate. It is registered only between onResume and onPause.
     */
    private PushMessageReceiver pushReceiver;
    Preference helpPref;

    Preference buildVersionPref;
    Preference userIdPref;

    Preference searchTargetsPref;
    Preference refreshIndexerPref;
    Preference clearIndexerPref;
    Preference indexSizePref;
    CheckBoxPreference backgroundIndexPref;
    Preference startupBehaviorPref;
    private Preference backupDirPref;

    ButtonPreference clearDataPref;

    PreferenceScreen rootScreen;
    PreferenceScreen appearanceScreen;
    PreferenceScreen dataOptionsScreen;
    CheckBoxPreference thumbnailsPref;
    CheckBoxPreference hiddenFilesPref;
    CheckBoxPreference extensionsPref;
    CheckBoxPreference fileDetailsPref;
    CheckBoxPreference filePermissionsPref;
    CheckBoxPreference specificDirSettingsPref;

    /**
     * Set by syncPreferenceValues and shown as userIdPref's summary. The copy handler reads it, so
     * the copied id is the one on screen.
     */
    private String userId = "";

    /**
     * Wires the two ButtonPreference rows. It runs last in initPreferenceListeners, after onCreate
     * has found both buttons and set rootAdapter.
     */
    private void bindButtonListeners() {
        clearDirOptionsButton.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the per-directory options at once, with no confirmation. The toast uses
                // the application context rather than this activity.
                DirOptionsCache.clear();
                Toast.makeText(ASTRO.getInstance().getApplicationContext(), "Directory options cleared.", Toast.LENGTH_LONG).show();
            }
        });

        resetPreferencesButton.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset asks first. Only the positive button acts; the negative button has a null
                // listener, so it only closes the dialog.
                new AlertDialog.Builder(v.getContext())
                        .setTitle(R.string.reset_preferences)
                        .setMessage(R.string.reset_preference_confirmation)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Restores the defaults, then reloads them into the widgets, so
                                // the screen shows the new values without being recreated.
                                resetPreferences();
                                Toast.makeText(ASTRO.getInstance(), R.string.preferences_reset, Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();

                // This runs as soon as show() returns, before the user answers. It refreshes
                // whichever adapter rootAdapter holds at that moment: the root adapter or the last
                // opened sub-screen's.
                rootAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Attaches click and change listeners to the preferences looked up in onCreate. Every field
     * used here must already be set, because calling a method on a null field fails.
     */
    private void initPreferenceListeners() {
        bindRefreshIndexer(refreshIndexerPref);
        bindClearIndex(clearIndexerPref);

        bindThumbnailsPref(thumbnailsPref);
        bindHiddenFilesPref(hiddenFilesPref);
        bindExtensionsPref(extensionsPref);
        bindFileDetailsPref(fileDetailsPref);
        bindFilePermissionsPref(filePermissionsPref);

        bindStartScreenDialog(startupBehaviorPref);
        bindBackupDir(backupDirPref);
        bindShowRecents(showRecentsPref);

        bindPrivacyPref(privacyPref);

        bindCopyUserId(userIdPref);

        // Help is enabled explicitly and given a listener that only consumes the click.
        helpPref.setEnabled(true);
        bindNoOpClick(helpPref);

        // When the search index is disabled, the whole search-index sub-screen is removed from the
        // search settings category, and the background-index checkbox gets no listener.
        if (AppUtils.isSearchIndexDisabled()) {
            PreferenceCategory category = (PreferenceCategory) findPreference("pref_category_search_settings");
            category.removePreference((PreferenceScreen) findPreference("pref_screen_search_index"));
        } else {
            bindBackgroundIndex(backgroundIndexPref);
        }

        bindClearData(clearDataPref);
        bindTargetChooser(searchTargetsPref);
        bindButtonListeners();
    }

    /**
     * Copies stored settings into the widgets; onCreate and resetPreferences call it. The five
     * clear-data checkboxes are unticked on every call, so an earlier selection is not kept. Each
     * checkbox falls back to the default given here when its key is unset: hidden files defaults
     * to off, the rest to on.
     */
    private void syncPreferenceValues() {
        EnumPreferences prefs = FileManagerSettings.getPreferences();

        clearSearchesCheck.setChecked(false);
        clearLocationsCheck.setChecked(false);
        clearRecentsCheck.setChecked(false);
        clearCacheCheck.setChecked(false);
        clearBookmarksCheck.setChecked(false);

        buildVersionPref.setSummary(AppUtils.getBuildVersion(getApplicationContext()));
        // The id is cached in a field so the clipboard handler copies the same value that is
        // displayed.
        userId = DeviceIdentity.getInsightsId(this);
        userIdPref.setSummary(userId);

        // The enum ordinal doubles as the selected list index. loadLocationsViewType replaces any
        // ordinal that falls past the list's entries.
        FileManagerSettings.ViewType viewType = loadLocationsViewType(prefs);
        locationsViewTypePref.setLabel(ListLabelPreference.getLabel(this, viewType.name()));
        locationsViewTypePref.setSelectedIndex(viewType.ordinal());

        // The label read uses the configured viewSize, converted by name into an IconSize, as its
        // default. The index on the next line uses viewSize directly as its default.
        viewSizePref.setLabel(ListLabelPreference.getLabel(this, prefs.getEnum("view_size", FileManagerSettings.IconSize.valueOf(FileManagerSettings.viewSize.name())).name()));
        viewSizePref.setSelectedIndex(prefs.getEnum("view_size", FileManagerSettings.viewSize).ordinal());

        thumbnailsPref.setChecked(prefs.getBoolean("thumbnails_pref", true));
        hiddenFilesPref.setChecked(prefs.getBoolean("hidden_files_pref", false));
        extensionsPref.setChecked(prefs.getBoolean("file_extensions_pref", true));
        fileDetailsPref.setChecked(prefs.getBoolean("file_details_pref", true));
        filePermissionsPref.setChecked(prefs.getBoolean("file_permissions_pref", true));
        specificDirSettingsPref.setChecked(prefs.getBoolean("dir_settings_key", true));

        listDirsFirstPref.setChecked(prefs.getBoolean("list_directories_first_key", true));
        showRecentsPref.setChecked(prefs.getBoolean("show_recents", true));
    }

    /**
     * A Boolean value on a CheckBoxPreference is applied to the widget, committed under
     * list_directories_first_key and accepted by returning true. Any other value or preference
     * type returns false, and the framework then rejects the change. The other checkbox binders
     * follow the same pattern with their own keys.
     */
    private static void bindListDirsFirstPref(final CheckBoxPreference preference) {
        preference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                if(newValue instanceof Boolean) {
                    Boolean check = (Boolean) newValue;
                    if (pref instanceof CheckBoxPreference) {
                        ((CheckBoxPreference) pref).setChecked(check);
                        FileManagerSettings.preferences.edit().putBoolean("list_directories_first_key", check).commit();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Opens the shared dialog activity in its target-chooser mode; the "dialog.type" extra picks
     * the dialog. Returning true marks the click as handled.
     */
    private void bindTargetChooser(Preference preference) {
        preference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent dialog = new Intent(PreferencesActivity.this, PreferenceDialogActivity.class);
                dialog.putExtra("dialog.type", "TargetChooser");
                startActivity(dialog);

                return true;
            }
        });
    }

    /**
     * Opens the same dialog activity in its start-screen mode.
     */
    private void bindStartScreenDialog(Preference preference) {
        preference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent dialog = new Intent(PreferencesActivity.this, PreferenceDialogActivity.class);
                dialog.putExtra("dialog.type", "SetStartScreen");
                startActivity(dialog);
                return true;
            }
        });
    }

    /**
     * Saves the per-directory-settings checkbox under dir_settings_key, using the same
     * accept-or-reject rule as the other checkbox binders.
     */
    private static void bindDirSettingsPref(final CheckBoxPreference preference) {
        preference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                if(newValue instanceof Boolean) {
                    Boolean check = (Boolean) newValue;
                    if (pref instanceof CheckBoxPreference) {
                        ((CheckBoxPreference) pref).setChecked(check);
                        FileManagerSettings.preferences.edit().putBoolean("dir_settings_key", check).commit();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Order matters here. The XML must be inflated before any findPreference call. indexSizePref
     * must be set before updateIndexSize runs. Every field that syncPreferenceValues and
     * initPreferenceListeners read must be looked up before they run. The casts assume each key
     * has the stated type in the XML; a missing key gives null, which fails when first used.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is only created here; it is registered in onResume.
        pushReceiver = new PushReceiver();

        addPreferencesFromResource(R.xml.preferences);

        helpPref = findPreference("help");

        thumbnailsPref = (CheckBoxPreference) findPreference("pref_cb_show_thumbnails");
        hiddenFilesPref = (CheckBoxPreference) findPreference("pref_cb_show_hidden_files");
        extensionsPref = (CheckBoxPreference) findPreference("pref_cb_show_extensions");
        fileDetailsPref = (CheckBoxPreference) findPreference("pref_cb_show_file_details");
        filePermissionsPref = (CheckBoxPreference) findPreference("pref_cb_show_file_permissions");
        specificDirSettingsPref = (CheckBoxPreference) findPreference("pref_cb_use_specific_dir_settings");
        listDirsFirstPref = (CheckBoxPreference) findPreference("pref_cb_list_dirs_first");
        showRecentsPref = (CheckBoxPreference) findPreference("pref_cb_show_recent_items");
        gridDefaultSizePref = (ListPreference) findPreference("pref_listpref_grid_default_size");
        gridDefaultSortPref = (ListPreference) findPreference("pref_listpref_grid_default_sort");
        listDefaultSizePref = (ListPreference) findPreference("pref_listpref_list_default_size");
        listDefaultSortPref = (ListPreference) findPreference("pref_listpref_list_default_sort");
        viewTypePref = (ListPreference) findPreference("pref_listpref_view_type");

        locationsViewTypePref = (ListLabelPreference) findPreference("pref_listpref_locations_view_type");
        backgroundIndexPref = (CheckBoxPreference) findPreference("pref_background_index");
        refreshIndexerPref = findPreference("pref_refresh_indexer");
        clearIndexerPref = findPreference("pref_clear_indexer");
        indexSizePref = findPreference("pref_index_size");
        // Called right after indexSizePref is found. It counts index entries synchronously inside
        // onCreate to fill in the title.
        updateIndexSize();
        // The list preferences that this class's onPreferenceChange handles.
        for (Preference listPref : new Preference[] { gridDefaultSizePref, gridDefaultSortPref, listDefaultSizePref, listDefaultSortPref, viewTypePref }) {
            listPref.setOnPreferenceChangeListener(this);
        }

        viewSizePref = (ListLabelPreference) findPreference("pref_listpref_view_size");

        startupBehaviorPref = findPreference("pref_set_startup_behavior");
        backupDirPref = findPreference("pref_set_backup_dir");
        searchTargetsPref = findPreference("pref_search_targets");
        buildVersionPref = findPreference("pref_build_version");
        userIdPref = findPreference("pref_user_id");

        clearDataPref = (ButtonPreference) findPreference("pref_clear_data");
        clearLocationsCheck = (CheckBoxPreference) findPreference("btn_pref_clear_locations");
        clearBookmarksCheck = (CheckBoxPreference) findPreference("btn_pref_clear_bookmarks");
        clearSearchesCheck = (CheckBoxPreference) findPreference("btn_pref_clear_searches");
        clearRecentsCheck = (CheckBoxPreference) findPreference("btn_pref_clear_recents");
        clearCacheCheck = (CheckBoxPreference) findPreference("btn_pref_clear_cache");

        clearDirOptionsButton = (ButtonPreference) findPreference("btn_pref_clear_dir_options");
        resetPreferencesButton = (ButtonPreference) findPreference("btn_pref_reset_preferences");

        appearanceScreen = (PreferenceScreen) findPreference("pref_screen_appearance");
        dataOptionsScreen = (PreferenceScreen) findPreference("pref_screen_data_options");

        privacyPref = findPreference("privacy_and_data");

        rootScreen = (PreferenceScreen) findPreference("pref_screen_root");
        // Until a sub-screen click replaces it, the reset button refreshes the root screen's
        // adapter.
        rootAdapter = (BaseAdapter) rootScreen.getRootAdapter();

        // The static binders are attached here; the remaining listeners are attached in
        // initPreferenceListeners.
        bindListDirsFirstPref(listDirsFirstPref);
        bindDirSettingsPref(specificDirSettingsPref);
        bindRootAdapterRefresh(dataOptionsScreen);
        bindRootAdapterRefresh(appearanceScreen);

        // Widget values are loaded first, then the listeners are attached.
        syncPreferenceValues();
        initPreferenceListeners();
    }

    @Override
    protected void onPause() {
        // Pairs with onResume, so the receiver is registered only while the activity is resumed.
        pushReceiver.unregister(this);
        super.onPause();
    }

    /**
     * Shared handler for the five list preferences. The new value is the chosen entry value as a
     * String, parsed as an index into the matching enum's values(). For example, choosing "1" for
     * grid size stores IconSize.values()[1] under grid_size. After the commit, the summary is set
     * to the stored constant's name, read back with a default built from the matching
     * FileManagerSettings value. A non-numeric value throws NumberFormatException, and an index
     * past the enum's length throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        EnumPreferences prefs = FileManagerSettings.getPreferences();

        if (preference == gridDefaultSizePref) {
            EnumPreferences.EnumPreferencesEditor editor = prefs.edit();
            editor.putEnum("grid_size", FileManagerSettings.IconSize.values()[Integer.parseInt((String) newValue)]);
            editor.commit();
            gridDefaultSizePref.setSummary(prefs.getEnum("grid_size", FileManagerSettings.IconSize.valueOf(FileManagerSettings.defaultGridSize.name())).name());
        } else if (preference == listDefaultSizePref) {
            EnumPreferences.EnumPreferencesEditor editor = prefs.edit();
            editor.putEnum("list_size", FileManagerSettings.IconSize.values()[Integer.parseInt((String) newValue)]);
            editor.commit();
            listDefaultSizePref.setSummary(prefs.getEnum("list_size", FileManagerSettings.IconSize.valueOf(FileManagerSettings.defaultListSize.name())).name());
        } else if (preference == gridDefaultSortPref) {
            EnumPreferences.EnumPreferencesEditor editor = prefs.edit();
            editor.putEnum("grid_sort", FileManagerSettings.AppSortType.values()[Integer.parseInt((String) newValue)]);
            editor.commit();
            gridDefaultSortPref.setSummary(prefs.getEnum("grid_sort", FileManagerSettings.AppSortType.valueOf(FileManagerSettings.shortcutsSort.name())).name());
        } else if (preference == listDefaultSortPref) {
            EnumPreferences.EnumPreferencesEditor editor = prefs.edit();
            // List sort maps through SearchSortType while grid sort maps through AppSortType, so
            // the same index can mean different constants.
            editor.putEnum("list_sort", FileManagerSettings.SearchSortType.values()[Integer.parseInt((String) newValue)]);
            editor.commit();
            listDefaultSortPref.setSummary(prefs.getEnum("list_sort", FileManagerSettings.SearchSortType.valueOf(FileManagerSettings.locationsSort.name())).name());
        } else if (preference == viewTypePref) {
            EnumPreferences.EnumPreferencesEditor editor = prefs.edit();
            editor.putEnum("view_type", FileManagerSettings.ViewType.values()[Integer.parseInt((String) newValue)]);
            editor.commit();
            viewTypePref.setSummary(prefs.getEnum("view_type", FileManagerSettings.ViewType.valueOf(FileManagerSettings.defaultViewType.name())).name());
        }

        // Always returns true, even for a preference no branch matched, so the framework also
        // accepts the list preference's raw string value.
        return true;
    }

    @Override
    protected void onResume() {
        // Registers on every resume; onPause undoes it.
        pushReceiver.register(this);
        super.onResume();
    }

    /**
     * Clicking the appearance or data-options sub-screen makes its adapter the one the reset
     * button refreshes, and refreshes it now. Returning false lets the default click handling,
     * which opens the sub-screen, continue.
     */
    private static void bindRootAdapterRefresh(PreferenceScreen screen) {
        screen.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                rootAdapter = (BaseAdapter) ((PreferenceScreen)preference).getRootAdapter();
                rootAdapter.notifyDataSetChanged();
                return false;
            }
        });
    }

    /**
     * Clears every stored setting through FileManagerSettings, then reloads the widgets. Reloading
     * first would show the old values.
     */
    private void resetPreferences() {
        FileManagerSettings.resetAllPreferences();
        syncPreferenceValues();
    }

    /**
     * Starts a refresh with no confirmation. An IndexRefreshTask on the application context gets a
     * new IndexRefreshRequest and is started. A toast then says the refresh has begun; it is shown
     * once start() returns.
     */
    private void bindRefreshIndexer(Preference preference) {
        preference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SearchQuery settings = new SearchQuery(SearchConfig.SearchType.USER_SEARCH);
                settings.setRecursive(true);
                settings.addTargets(FileManagerSettings.getInstance().defaultSearchTargets);
                settings.setNameExclude(ArrayUtils.newArrayList("cache"));
                settings.setDirExclude(ArrayUtils.newArrayList("*.thumbnails*", "*cache*"));

                BackgroundTask<EmptyJob> indexRefresh = new IndexRefreshTask(ASTRO.getInstance().getApplicationContext());
                indexRefresh.setRequest(new IndexRefreshRequest());
                indexRefresh.start();

                Toast.makeText(PreferencesActivity.this, getString(R.string.index_refresh_start), Toast.LENGTH_LONG).show();

                return true;
            }
        });
    }

    /**
     * Unlike the other checkbox binders, this one uses the captured preference instead of the
     * callback argument. Turning recents off also deletes all saved recent items.
     */
    private static void bindShowRecents(final CheckBoxPreference recentsPreference) {
        recentsPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if(newValue instanceof Boolean && recentsPreference != null) {
                    boolean check = (Boolean) newValue;
                    recentsPreference.setChecked(check);
                    FileManagerSettings.preferences.edit().putBoolean("show_recents", check).commit();
                    if (!check) {

                        // run() is called directly, so the deletion happens on the current thread
                        // before the listener returns.
                        new Runnable() {
                            @Override
                            public void run() {
                                ShortcutManager.deleteAllRecents();
                            }
                        }.run();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Saves the thumbnails checkbox under thumbnails_pref, with the same accept-or-reject rule as
     * the other checkbox binders.
     */
    private static void bindThumbnailsPref(CheckBoxPreference preference) {
        preference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                if(newValue instanceof Boolean) {
                    Boolean check = (Boolean) newValue;
                    if (pref instanceof CheckBoxPreference) {
                        ((CheckBoxPreference) pref).setChecked(check);
                        FileManagerSettings.preferences.edit().putBoolean("thumbnails_pref", check).commit();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Opens the dialog activity in its backup-directory mode.
     */
    private void bindBackupDir(Preference preference) {
        preference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent dialog = new Intent(PreferencesActivity.this, PreferenceDialogActivity.class);
                dialog.putExtra("dialog.type", "SetAppBackupDir");
                startActivity(dialog);

                return true;
            }
        });
    }

    /**
     * Saves the extensions checkbox under file_extensions_pref, with the same accept-or-reject
     * rule.
     */
    private static void bindExtensionsPref(CheckBoxPreference preference) {
        preference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                if(newValue instanceof Boolean) {
                    Boolean check = (Boolean) newValue;
                    if (pref instanceof CheckBoxPreference) {
                        ((CheckBoxPreference) pref).setChecked(check);
                        FileManagerSettings.preferences.edit().putBoolean("file_extensions_pref", check).commit();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Reads the stored locations view type and falls back to the FileManagerSettings default when
     * its ordinal has no matching entry. For example, with three entry values a stored ordinal of
     * 3 is replaced, while 0 to 2 are kept. This keeps the index that syncPreferenceValues selects
     * inside the list.
     */
    private FileManagerSettings.ViewType loadLocationsViewType(EnumPreferences prefs) {
        FileManagerSettings.ViewType type = prefs.getEnum("locations_view_type", FileManagerSettings.locationsViewType);

        if(type.ordinal() >= locationsViewTypePref.getEntryValues().length) {
            type = FileManagerSettings.locationsViewType;
        }

        return type;
    }

    /**
     * Saves the file-details checkbox under file_details_pref, with the same accept-or-reject
     * rule.
     */
    private static void bindFileDetailsPref(CheckBoxPreference preference) {
        preference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                if(newValue instanceof Boolean) {
                    Boolean check = (Boolean) newValue;
                    if (pref instanceof CheckBoxPreference) {
                        ((CheckBoxPreference) pref).setChecked(check);
                        FileManagerSettings.preferences.edit().putBoolean("file_details_pref", check).commit();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Returns true so the click counts as handled and the default handling does not run; nothing
     * else happens.
     */
    private void bindNoOpClick(Preference helpPref) {
        helpPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
    }

    /**
     * Asks for confirmation before clearing, using the clear_index string with a question mark
     * added as the message. On yes, a ClearIndexFuture is started. When it finishes, the size
     * title and a toast are updated through runOnUiThread, because both touch views. runOnUiThread
     * runs the block at once if the caller is already on the UI thread.
     */
    private void bindClearIndex(Preference preference) {
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference1) {
                String message = getResources().getString(R.string.clear_index) + "?";
                new AlertDialog.Builder(PreferencesActivity.this)
                        .setTitle(R.string.clear_index)
                        .setMessage(message)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                new ClearIndexFuture() {
                                    @Override
                                    public void onFinished() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateIndexSize();
                                                Toast.makeText(PreferencesActivity.this, getString(R.string.index_clear), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }.start();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();

                // Returns true once the dialog is shown; the index is cleared only after the user
                // confirms.
                return true;
            }
        });
    }

    /**
     * Static, so it works through the static checkboxes. The searches, locations, recents and
     * bookmarks flags go to a ClearDataJob submitted with no callback. The cache box clears the
     * thumbnail cache directly here. All five boxes are then unticked, and the toast appears right
     * after submission without waiting for the job.
     */
    private static void bindClearData(ButtonPreference preference) {
        preference.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)  {
                    JobManager.submit(ASTRO.getInstance(), ClearDataJob.newParams(clearSearchesCheck.isChecked(),
                            clearLocationsCheck.isChecked(),
                            clearRecentsCheck.isChecked(),
                            clearBookmarksCheck.isChecked()), null);

                    if (clearCacheCheck.isChecked()) {
                        ThumbnailCache.clearCache();
                    }

                    clearSearchesCheck.setChecked(false);
                    clearLocationsCheck.setChecked(false);
                    clearRecentsCheck.setChecked(false);
                    clearCacheCheck.setChecked(false);
                    clearBookmarksCheck.setChecked(false);

                    Toast.makeText(ASTRO.getInstance(), ASTRO.getInstance().getString(R.string.data_cleared), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Saves background indexing under background_index through getPreferences() with apply()
     * rather than commit(). It returns true for any Boolean value, even when the preference is not
     * a CheckBoxPreference, and false otherwise.
     */
    private void bindBackgroundIndex(CheckBoxPreference preference) {
        preference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                if(newValue instanceof Boolean) {
                    Boolean check = (Boolean) newValue;
                    if (pref instanceof CheckBoxPreference) {
                        ((CheckBoxPreference) pref).setChecked(check);
                        FileManagerSettings.getPreferences().edit().putBoolean("background_index", check).apply();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Counts index entries on the calling thread, logs the count and formats it into the
     * index_size_files string as the preference title. onCreate and the clear-index completion
     * both call it.
     */
    public void updateIndexSize() {
        int count = IndexManager.getInstance().countEntries();
        Logs.verbose(this, "indexSize: " + count);

        String value = String.format(getResources().getString(R.string.index_size_files), count);
        indexSizePref.setTitle(value);
    }

    private static void bindFilePermissionsPref(CheckBoxPreference preference) {
        preference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                if(newValue instanceof Boolean) {
                    Boolean check = (Boolean) newValue;
                    if (pref instanceof CheckBoxPreference) {
                        ((CheckBoxPreference) pref).setChecked(check);
                        FileManagerSettings.preferences.edit().putBoolean("file_permissions_pref", check).commit();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Copies the cached userId to the clipboard with the label UserID. If no clipboard service is
     * returned, nothing is copied and the error toast is shown instead.
     */
    private void bindCopyUserId(Preference preference) {
        preference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                int text = R.string.copy_user_id_error;
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText("UserID", userId);
                    clipboard.setPrimaryClip(clip);
                    text = R.string.copy_user_id_success;
                }

                Toast.makeText(PreferencesActivity.this, text, Toast.LENGTH_SHORT).show();

                return true;
            }
        });
    }

    /**
     * Saves the hidden-files checkbox under hidden_files_pref, with the same accept-or-reject
     * rule.
     */
    private static void bindHiddenFilesPref(CheckBoxPreference preference) {
        preference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                if(newValue instanceof Boolean) {
                    Boolean check = (Boolean) newValue;
                    if (pref instanceof CheckBoxPreference) {
                        ((CheckBoxPreference) pref).setChecked(check);
                        FileManagerSettings.preferences.edit().putBoolean("hidden_files_pref", check).commit();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Logs a privacy-settings analytics event on every click, then opens
     * PreferencePrivacyActivity.
     */
    private void bindPrivacyPref(Preference privacyPref) {
        privacyPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_SETTINGS_PRIVACY);

                Intent dialog = new Intent(PreferencesActivity.this, PreferencePrivacyActivity.class);
                startActivity(dialog);

                return true;
            }
        });
    }

    /**
     * For each push it receives, opens the dialog activity in its push mode. The broadcast's
     * extras are copied onto the dialog intent, so the dialog sees the push data under the same
     * keys.
     */
    private class PushReceiver extends PushMessageReceiver {
        @Override
        protected void onPushReceived(PreferenceProvider prefs, Intent intent) {
            Intent dialog = new Intent(PreferencesActivity.this, PreferenceDialogActivity.class);
            dialog.putExtra("dialog.type", "FirebasePush");
            // Extras are copied only when the incoming intent has any.
            if (intent.getExtras() != null) {
                dialog.putExtras(intent.getExtras());
            }
            startActivity(dialog);
        }
    }
}

/*
 * Holds the file manager's app-wide settings in the default SharedPreferences, accessed through
 * EnumPreferences. The first getInstance call builds the singleton, registers it as a change
 * listener and runs loadSettings. loadSettings migrates stored data older than version 3, then
 * loads the default search targets from JSON, falling back to every storage root.
 * resetAllPreferences clears the directory options cache and rewrites the defaults. The class also
 * defines the view, size and sort enums, removes search targets, and copies string values once
 * into typed "firststart" preferences.
 */
package com.bramerel.filebrowser.filemanagers.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.json.JsonException;
import com.bramerel.filebrowser.filemanagers.json.JsonMapper;
import com.bramerel.filebrowser.filemanagers.json.UriSet;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;

import java.util.Map;
import java.util.Set;

import unnamed.CloudAccount;
import unnamed.DirOptionsCache;
import unnamed.KeepEnum;
import unnamed.Logs;
import unnamed.SearchConfig;
import unnamed.ShortcutManager;

public final class FileManagerSettings
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static FileManagerSettings instance;
    /**
     * Both fields are set during class initialization, so the application instance must exist when
     * this class is first used.
     */
    public static final ASTRO app = ASTRO.getInstance();
    public static final EnumPreferences preferences =
            new EnumPreferences(PreferenceManager.getDefaultSharedPreferences(app));
    public static final IconSize defaultGridSize = IconSize.MEDIUM;
    /**
     * The list default is the same constant as the grid default, MEDIUM.
     */
    public static final IconSize defaultListSize = defaultGridSize;
    public static final ViewType defaultViewType = ViewType.GRID;
    public static final ViewType locationsViewType = defaultViewType;
    public static final ViewType shortcutsViewType = ViewType.GROUPS;

    public static final IconSize viewSize = IconSize.MEDIUM;
    public static final ViewType appManagerViewType = ViewType.LIST;

    /**
     * These package-level defaults are what resetToDefaults writes back.
     */
    static final ViewSortType viewSort = ViewSortType.NAME;
    static final AppSortType shortcutsSort = AppSortType.TYPE;
    static final SearchSortType locationsSort = SearchSortType.TYPE;

    public static final String externalStorageUri =
            Uri.fromFile(Environment.getExternalStorageDirectory()).toString();
    /**
     * Appends two path segments to the external storage URI, giving its backups/apps subdirectory.
     */
    public static final String backupsUri =
            Uri.parse(externalStorageUri).buildUpon().appendPath("backups").appendPath("apps").toString();

    /**
     * Counted once at class load. resetToDefaults stores this count, so later mounts are not
     * reflected in it.
     */
    private static final int storageCount = FileUtils.getStorageRootUris().size();

    /**
     * In-memory copy; changes persist only through saveDefaultSearchTargets.
     */
    public UriSet defaultSearchTargets;

    private FileManagerSettings() {
        // SharedPreferences holds listeners weakly; the static instance field keeps this one
        // reachable.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    public static EnumPreferences getPreferences() {
        return preferences;
    }

    public static FileManagerSettings getInstance() {
        if (instance == null) {
            instance = new FileManagerSettings();
            // Runs after instance is assigned because its JSON error path writes through instance.
            instance.loadSettings();
        }
        return instance;
    }


    private void loadSettings() {
        try {
            EnumPreferences lPreferences = getPreferences();
            // A missing version reads as 0, which migrateVersion treats as a full clear.
            int version = lPreferences.getInt("version_key", 0);

            if (version < 3) {
                migrateVersion(version);
            }

            try {
                if (lPreferences.contains("default_search_targets")) {
                    // Parsing happens only if the key exists; a JsonException leaves the targets
                    // null.
                    defaultSearchTargets = (UriSet) JsonMapper.fromJson(lPreferences.getString("default_search_targets", ""));
                }
            } catch (JsonException ignored) {
                instance.defaultSearchTargets = null;
            }

            // Covers a missing key, a parse failure and a stored JSON null alike.
            if (defaultSearchTargets == null) {
                defaultSearchTargets = new UriSet();
                defaultSearchTargets.addAll(FileUtils.getStorageRootUris());
            }
        } catch (ExceptionInInitializerError e) {
            Logs.error(this, "ERROR: " + e.getCause());
        }
    }

    public static void resetAllPreferences() {
        Logs.verbose(FileManagerSettings.class, "reset all preferences");
        // Per-directory options are cleared before the global defaults are written.
        DirOptionsCache.clear();
        resetToDefaults();
    }

    private static void resetToDefaults() {
        EnumPreferences enumPreferences = getPreferences();
        final EnumPreferences.EnumPreferencesEditor edit = enumPreferences.edit();

        // All puts on this editor, including the enum names, are saved by the single commit at the
        // end of the chain.
        edit.putEnum("shortcuts_view_type", shortcutsViewType);
        edit.putEnum("locations_view_type", locationsViewType);
        edit.putEnum("view_sort", viewSort);
        edit.putEnum("view_size", viewSize);
        edit.putEnum("grid_size", defaultGridSize);
        edit.putEnum("list_size", defaultListSize);
        edit.putEnum("app_manager_view_type", appManagerViewType);
        edit.putBoolean("thumbnails_pref", true)
                .putBoolean("file_extensions_pref", true)
                .putBoolean("hidden_files_pref", false)
                .putBoolean("file_details_pref", true)
                .putBoolean("file_permissions_pref", true)
                .putBoolean("dir_settings_key", true)
                .putBoolean("list_directories_first_key", true)
                .putBoolean("media_mounted_notif_pref", false)
                .putBoolean("app_manager_sync_key", true)
                .putInt("first_storage_mounted_key", storageCount)
                .putBoolean("home_directory_key", false)
                .putBoolean("start_screen_key", true)
                .putBoolean("did_reset_default_start_location", true)
                .commit();

        // The in-memory set is cleared here; saveUris below refills it with the storage roots and
        // saves it.
        FileManagerSettings.getInstance().defaultSearchTargets.clear();

        FileUtils.saveUris(FileUtils.getStorageRootUris());

        try {
            // Each value goes through its own editor and a synchronous commit. An
            // ArrayIndexOutOfBoundsException is logged instead of propagated.
            enumPreferences.edit().putString("home_directory", "").commit();
            enumPreferences.edit().putString("home_dir_name", ASTRO.getInstance().getString(R.string.home)).commit();
        } catch (ArrayIndexOutOfBoundsException e) {
            Logs.error("Preferences", "There was an error setting the default preferences: " + e.getMessage());
        }
    }

    /**
     * The whole set is serialized and committed synchronously each time, even for a single change.
     */
    public void saveDefaultSearchTargets() {
        final SharedPreferencesWrapper.EditorWrapper edit = getPreferences().edit();

        edit.putString("default_search_targets", JsonMapper.toJson(defaultSearchTargets).toString());
        edit.commit();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The changed key is ignored; the only effect is a log line.
        Logs.info(this, "NCC - Preferences changed, reloading");
    }

    private static void migrateVersion(int theCurrentVersion) {
        final SharedPreferencesWrapper.EditorWrapper edit = getPreferences().edit();

        switch (theCurrentVersion) {
            // Version 0 clears every key and skips the removals below. Editor.clear is applied
            // before the puts on commit, so the version 3 written later survives.
            case 0: {
                edit.clear();
                break;
            }
            // Falls through, so version 1 also loses the app manager backup key.
            case 1: {
                Logs.info(FileManagerSettings.class,
                        "Removing search targets, home dir, and home dir key");
                edit.remove("default_search_targets")
                        .remove("home_directory")
                        .remove("home_dir_name");
            }
            case 2: {
                Logs.info(FileManagerSettings.class,
                        "Removing app manager backup directory key");
                edit.remove("app_manager_backup_key");
            }
        }

        // Every path ends at version 3, so loadSettings migrates at most once per install.
        edit.putInt("version_key", 3);

        edit.commit();
    }

    @KeepEnum
    public enum IconSize {
        SMALL(12, 56.0f, 48.0f, true, null),
        MEDIUM(12, 72.0f, 52.0f, true, null),
        LARGE(12, 80.0f, 56.0f, true, null);

        int textSize;
        float iconSize;
        float iconSelectedSize;
        boolean singleLine;
        /**
         * The field initializer runs before the constructor body, so a null argument keeps MIDDLE.
         */
        TextUtils.TruncateAt truncateAt = TextUtils.TruncateAt.MIDDLE;

        IconSize(
                int textSize,
                float iconSize,
                float iconSelectedSize,
                boolean singleLine,
                TextUtils.TruncateAt truncateAt) {
            this.textSize = textSize;
            this.iconSize = iconSize;
            this.iconSelectedSize = iconSelectedSize;
            this.singleLine = singleLine;

            if (truncateAt != null) {
                this.truncateAt = truncateAt;
            }
        }

        public float getIconSelectedSize() {
            return iconSelectedSize;
        }

        public float getIconSize() {
            return iconSize;
        }

        public boolean getSingleLine() {
            return singleLine;
        }

        public int getTextSize() {
            return textSize;
        }

        public TextUtils.TruncateAt getTruncateAt() {
            return truncateAt;
        }
    }

    @KeepEnum
    public enum ViewType {
        LIST,
        GRID,
        GROUPS,
        PICTURE,
        @SuppressWarnings("unused")
        DATE_GROUPS
    }

    @KeepEnum
    public enum AppSortType {
        NAME,
        DATE,
        SIZE,
        TYPE
    }

    @KeepEnum
    public enum ViewSortType {
        NAME,
        DATE,
        SIZE,
        TYPE
    }

    @KeepEnum
    public enum SearchSortType {
        NAME,
        DATE,
        SIZE,
        TYPE
    }

    /**
     * Takes the "signup" extra of the first cloud account whose target scheme is facebook,
     * ignoring case. If it is true, the first facebook URI is removed from the search targets and
     * the set is saved.
     */
    public void removeFacebookTargets(SQLiteDatabase db) {
        boolean signupAlreadyTried = false;

        for (CloudAccount cloudAccount : ShortcutManager.queryByCategories(db,
                new SearchConfig.SearchType[] { SearchConfig.SearchType.CLOUD })) {
            // getSingleTarget is dereferenced directly, so every cloud account returned must have
            // a target.
            final String scheme = cloudAccount.getSingleTarget().getScheme();
            final boolean schemeDefined = scheme != null;

            if (schemeDefined && scheme.equalsIgnoreCase("facebook")) {
                signupAlreadyTried = cloudAccount.getExtras().getBoolean("signup");
                break;
            }
        }

        if (signupAlreadyTried) {
            for (Uri uri : defaultSearchTargets) {
                final String scheme = uri.getScheme();

                if (scheme != null && scheme.equalsIgnoreCase("facebook")) {
                    defaultSearchTargets.remove(uri);
                    saveDefaultSearchTargets();
                    // The loop stops after the removal so that iteration does not continue over
                    // the modified set.
                    break;
                }
            }
        }
    }

    /**
     * Persists even when the URI was absent, rewriting an unchanged set.
     */
    public void removeSearchTarget(Uri uri) {
        defaultSearchTargets.remove(uri);
        saveDefaultSearchTargets();
    }

    /**
     * Copies known keys from a string map into typed "firststart" preferences once, guarded by a
     * stored flag. Each key maps to a type code: codes 0 to 3 are stored as long, 4 and 5 as int,
     * 6 as string. Unknown keys get -1 and are skipped. For example, "astro_tos_accepted" with
     * value "1" becomes int 1. Null or empty values are skipped.
     */
    public static void migratePersistentContextValues2(Context context,
                                                       Map<String, String> keyValueMap) {
        final Set<String> keys = keyValueMap.keySet();
        final SharedPreferences preferences =
                context.getSharedPreferences("firststart", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        final boolean migratedStatus =
                preferences.getBoolean("preference_constants_migration_status", false);

        if (!migratedStatus) {
            for (String key : keys) {
                final String value;
                final int type;

                switch (key) {
                    case "rate_app_epoch_time": {
                        type = 0;
                        break;
                    }
                    case "last_tos_notification_delivered_time": {
                        type = 3;
                        break;
                    }
                    case "last_tos_notification_cleared_time": {
                        type = 2;
                        break;
                    }
                    case "rate_app_last_never_selected_timestamp": {
                        type = 1;
                        break;
                    }
                    case "rate_app_last_never_selected_version": {
                        type = 6;
                        break;
                    }
                    case "astro_tos_accepted": {
                        type = 5;
                        break;
                    }
                    case "rate_app_user_preference": {
                        type = 4;
                        break;
                    }
                    default: {
                        type = -1;
                        break;
                    }
                }

                switch (type) {
                    case 0:
                    case 1:
                    case 2:
                    case 3: {
                        value = keyValueMap.get(key);

                        if (value != null && !value.isEmpty()) {
                            // A non-numeric value throws NumberFormatException here, and nothing
                            // from the batch is applied.
                            editor.putLong(key, Long.valueOf(value));
                        }
                        break;
                    }
                    case 4:
                    case 5: {
                        value = keyValueMap.get(key);

                        if (value != null && !value.isEmpty()) {
                            editor.putInt(key, Integer.valueOf(value));
                        }
                        break;
                    }
                    case 6: {
                        value = keyValueMap.get(key);

                        if (value != null && !value.isEmpty()) {
                            editor.putString(key, value);
                        }
                        break;
                    }
                }
            }

            // The flag is written in the same batch as the values, so a failed run is retried on
            // the next call.
            editor.putBoolean("preference_constants_migration_status", true);
        }

        // Runs even when already migrated; in that case the editor has no changes.
        editor.apply();

        Logs.debug("Preferences", "<-- migratePersistentContextValues()");
    }
}

/*
 * Shows one settings dialog, chosen by an intent extra, and finishes when that dialog is
 * dismissed. onCreate fills a single builder through one of three helpers or with a plain message,
 * and any other type ends the activity before a dialog is shown. The single-choice lists write to
 * the shared preferences and dismiss as soon as an item is tapped. The search-target list keeps
 * its ticks in a local array and writes them to FileManagerSettings only when Save is pressed.
 */
package com.bramerel.filebrowser.filemanagers.gui.dialogs.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;

import java.util.List;

/**
 * A settings dialog started from the settings screen; "dialog.type" picks it: "SetStartScreen"
 * (home screen or the primary storage at start), "SetAppBackupDir" (storage that holds the app
 * backups), "TargetChooser" (storage searched by default) or "FirebasePush" (a pushed message,
 * "title" and "body" extras). The activity ends with its dialog.
 */
public class PreferenceDialogActivity extends Activity implements DialogInterface.OnDismissListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra("dialog.type");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if ("SetStartScreen".equals(type)) {
            buildStartScreen(builder);
        } else if ("SetAppBackupDir".equals(type)) {
            buildBackupDir(builder);
        } else if ("TargetChooser".equals(type)) {
            buildTargetChooser(builder);
        } else if ("FirebasePush".equals(type)) {
            builder.setTitle(getIntent().getStringExtra("title"))
                    .setMessage(getIntent().getStringExtra("body"))
                    .setPositiveButton(R.string.ok, null);
        } else {
            // Without a dialog nothing would ever call onDismiss, so the activity finishes here,
            // and the return skips create and show.
            finish();
            return;
        }
        AlertDialog dialog = builder.create();
        // Buttons, item taps and back presses all end in a dismiss, so the activity always closes
        // together with its dialog.
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    private void buildStartScreen(AlertDialog.Builder builder) {
        final Uri storage = FileUtils.getHomeUri();
        final String[] labels = { getString(R.string.home), getString(R.string.primary_storage_location_name) };
        // An empty home_directory means the home screen and preselects row 0; any saved uri
        // preselects row 1.
        boolean home = FileManagerSettings.getPreferences().getString("home_directory", "").isEmpty();
        builder.setTitle(R.string.pref_startup_behavior)
                .setSingleChoiceItems(labels, home ? 0 : 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Row 0 stores an empty string, row 1 stores the storage uri, and the
                        // row's label is saved as the start location's name.
                        FileManagerSettings.getPreferences().edit()
                                .putString("home_directory", which == 0 ? "" : storage.toString())
                                .putString("home_dir_name", labels[which])
                                .apply();
                        dialog.dismiss();
                    }
                });
    }

    private void buildBackupDir(AlertDialog.Builder builder) {
        final List<Uri> roots = FileUtils.getStorageRootUris();
        final String[] labels = new String[roots.size()];
        // The default is backupsUri, and the loop below compares each root's backups folder with
        // this value as a string.
        String current = FileManagerSettings.getPreferences().getString("app_manager_backup_key", FileManagerSettings.backupsUri);
        // Stays -1, which shows no row as chosen, when the saved folder is under none of the
        // current roots.
        int checked = -1;
        for (int i = 0; i < roots.size(); i++) {
            // Only the path is shown: a root with path /a is listed as /a/backups/apps.
            labels[i] = backupsOf(roots.get(i)).getPath();
            if (backupsOf(roots.get(i)).toString().equals(current)) {
                checked = i;
            }
        }
        builder.setTitle(R.string.backup_directory)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileManagerSettings.getPreferences().edit()
                                .putString("app_manager_backup_key", backupsOf(roots.get(which)).toString())
                                .apply();
                        dialog.dismiss();
                    }
                });
    }

    /**
     * The backups folder of a storage root, laid out as FileManagerSettings.backupsUri.
     */
    private static Uri backupsOf(Uri root) {
        return root.buildUpon().appendPath("backups").appendPath("apps").build();
    }

    private void buildTargetChooser(AlertDialog.Builder builder) {
        final FileManagerSettings settings = FileManagerSettings.getInstance();
        final List<Uri> roots = FileUtils.getStorageRootUris();
        final String[] labels = new String[roots.size()];
        // Shared with both listeners: a tap only changes this array, Save reads it, and Cancel
        // leaves the settings as they were.
        final boolean[] checked = new boolean[roots.size()];
        for (int i = 0; i < roots.size(); i++) {
            labels[i] = roots.get(i).getPath();
            // Matched by Uri equality with the stored targets.
            checked[i] = settings.defaultSearchTargets.contains(roots.get(i));
        }
        builder.setTitle(R.string.pref_search_targets)
                .setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the set and adds back only the ticked roots, so a saved target
                        // that is not among the current roots is lost.
                        settings.defaultSearchTargets.clear();
                        for (int i = 0; i < roots.size(); i++) {
                            if (checked[i]) {
                                settings.defaultSearchTargets.add(roots.get(i));
                            }
                        }
                        // Writes the changed set to storage; the in-memory edit alone would not
                        // last.
                        settings.saveDefaultSearchTargets();
                    }
                });
    }
}

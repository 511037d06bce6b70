/*
 * Adds a Google Drive location. onCreate opens the system chooser for Google accounts, and
 * onActivityResult passes the picked name to addAccount and always finishes. addAccount builds a
 * shortcut for the account's Drive root and stores it in place of the sign-in entry, unless the
 * account is already there.
 */
package com.bramerel.filebrowser.filemanagers.module.google.drive;

import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.AccountFileSystem;
import com.bramerel.filebrowser.filemanagers.gui.FileIcons;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.BaseActivity;
import unnamed.BaseActivity2;
import unnamed.ClassShortcutFilter;
import unnamed.DatabaseHelper;
import unnamed.LocationShortcut;
import unnamed.MimeType;
import unnamed.SearchConfig;
import unnamed.ShortcutManager;

/**
 * Adds a Google Drive location: the user picks a Google account of the device and its Drive
 * becomes the shortcut googledrive:///?account=NAME, named after the account.
 */
public class NewDriveLocationActivity extends BaseActivity2 {
    static final int REQUEST_ACCOUNT = 1;

    private boolean showFilePanel;

    public static void launch(BaseActivity activity, boolean showFilePanel) {
        // The intent is built on the application instance, and the activity is kept out of the
        // recent tasks list.
        Intent i = new Intent(ASTRO.getInstance(), NewDriveLocationActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        i.putExtra("show_file_panel", showFilePanel);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFilePanel = getIntent().getBooleanExtra("show_file_panel", false);
        // The chooser is started only on first creation; after recreation its result still arrives
        // here.
        if (savedInstanceState == null) {
            Intent chooser = AccountManager.newChooseAccountIntent(null, null,
                    new String[]{GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE}, null, null, null, null);
            startActivityForResult(chooser, REQUEST_ACCOUNT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, an empty result or a missing name adds nothing; the activity finishes in every
        // case.
        if (requestCode == REQUEST_ACCOUNT && resultCode == RESULT_OK && data != null) {
            String name = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (name != null) {
                addAccount(name);
            }
        }
        finish();
    }

    /**
     * Stores the shortcut of the account in place of the sign-in entry and opens it.
     */
    void addAccount(String accountName) {
        Uri.Builder builder = DriveFileSystem.ROOT.buildUpon();
        AccountFileSystem.appendAccount(builder, accountName);

        LocationShortcut shortcut = new LocationShortcut(SearchConfig.SearchType.NAV_LOCATIONS,
                SearchConfig.SearchType.CLOUD, SearchConfig.SearchType.ACCOUNT);
        shortcut.setLabelName(accountName);
        shortcut.setIconType(FileIcons.IconType.DRIVE);
        shortcut.setHomeScreenIconResId(FileIcons.IconType.IC_DRIVE);
        shortcut.setType(MimeType.DIRECTORY.toString());
        shortcut.addTarget(builder.build());
        shortcut.setEditable(false);
        shortcut.setTimeStamp();

        // An account whose target is already among the Drive shortcuts is not added again: the
        // user is told and nothing is stored or logged.
        if (ShortcutManager.getTargetsByIconType(FileIcons.IconType.DRIVE).contains(shortcut.getSingleTarget())) {
            Toast.makeText(this, R.string.already_logged_in, Toast.LENGTH_LONG).show();
            return;
        }
        Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_ADD_CLOUD_LOCATION, "GoogleDrive");
        // Shortcuts matched by this class's filter are deleted before the insert, so the account
        // replaces the sign-in entry instead of sitting beside it.
        ShortcutManager.delete(new ClassShortcutFilter(NewDriveLocationActivity.class));
        ShortcutManager.insertAndSetId(shortcut, DatabaseHelper.getInstance().getWritableDatabase(), true);
        // The file panel opens on the new account only when the launch asked for it.
        if (showFilePanel) {
            shortcut.follow(this, null);
        }
    }
}

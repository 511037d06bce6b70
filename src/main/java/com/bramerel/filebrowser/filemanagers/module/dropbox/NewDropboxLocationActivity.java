/*
 * Runs the Dropbox OAuth2 sign-in and turns its result into an account shortcut. The first
 * onResume starts the Auth flow. A later onResume that finds a token starts loader 613, whose
 * JobLoader runs DropboxAccountJob with that token passed under the bundle key "". onLoadFinished
 * adds a shortcut for the account unless the same target is already stored, removes this
 * activity's placeholder shortcuts, and may open the new location. Every finished load ends the
 * activity.
 */
package com.bramerel.filebrowser.filemanagers.module.dropbox;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.FileIcons;

import java.util.List;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.BaseActivity;
import unnamed.BaseActivity2;
import unnamed.ClassShortcutFilter;
import unnamed.DatabaseHelper;
import unnamed.JobLoader;
import unnamed.LocationShortcut;
import androidx.loader.content.Loader;
import unnamed.Logs;
import unnamed.MimeType;
import unnamed.MissingCredentialsException;
import unnamed.SearchConfig;
import unnamed.ShortcutManager;

public class NewDropboxLocationActivity extends BaseActivity2 implements
    JobLoader.JobLoaderCallbacks<DropboxAccountJob.DropboxAccount> {
  private String accessToken;
  private LoaderManager loaderManager;

  /**
   * If true the authentication process has not started and we should start it.
   */
  private boolean authPending = true;
  /**
   * Read from the show_file_panel extra in onCreate; launch sets it from its caller.
   */
  private boolean showFilePanel = true;
  /**
   * From the is_re_authentication extra; when true, a finished load adds no shortcut and just
   * closes.
   */
  private boolean reAuthentication = false;

  public static void launch(BaseActivity activity, boolean showFilesPanel) {
    Intent i = new Intent(ASTRO.j(), NewDropboxLocationActivity.class);
    i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    i.putExtra("show_file_panel", showFilesPanel);

    activity.startActivity(i);
  }

  // 613 is the id of the Dropbox account loader
  boolean hasLoader() {
    return (Loader) loaderManager.getLoader(613) != null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    showFilePanel = intent.getBooleanExtra("show_file_panel",false);
    reAuthentication = intent.getBooleanExtra("is_re_authentication", false);
    loaderManager = LoaderManager.getInstance(this);
    // After a recreation the existing loader is reattached; initLoader reuses a loader with this
    // id without calling onCreateLoader, so the null bundle is never read.
    if(hasLoader()) {
      loaderManager.initLoader(613, null, this);
    }
  }

	@Override
	public void onResume() {
		super.onResume();
    accessToken = com.dropbox.core.android.Auth.getOAuth2Token();

    if (accessToken == null) {
      // First resume: no token, authPending is true, so the flow starts and authPending becomes
      // false. Resuming from Auth still without a token means the sign-in did not finish, and the
      // activity closes.
      if (authPending) {
        authPending = false;
        com.dropbox.core.android.Auth.startOAuth2Authentication(this, DropboxFileSystem.appKey());
      } else {
        Logs.info(this, "Authentication failed, finishing activity");
        // If we're not pending anymore the authentication process has failed and
        // should be cancelled.
        finish();
      }
    } else {
      Bundle bundle = new Bundle();

      bundle.putString("", accessToken);
      // On later resumes this reuses loader 613 instead of starting another, so the account job
      // runs once per sign-in.
      loaderManager.initLoader(613, bundle, this);
    }
  }

  @Override
  public JobLoader<DropboxAccountJob.DropboxAccount> onCreateLoader(int id, Bundle bundle) {
    // A null bundle can only arrive here if initLoader is called with null before any loader
    // exists.
    if(bundle == null) {
      throw new MissingCredentialsException("Tried to create a loader without credentials. Check " +
          "loader logic");
    }

    String accessToken = bundle.getString("");

    return new JobLoader<DropboxAccountJob.DropboxAccount>(this,
        new DropboxAccountJob.AccountTokenJobRequest(accessToken));
  }

  @Override
  public void onLoadFinished(Loader<com.google.common.base.Optional<DropboxAccountJob.DropboxAccount>> listLoader, com.google.common.base.Optional<DropboxAccountJob.DropboxAccount> accountOptional) {
    // An absent result (the job failed) adds nothing and just closes.
    if(accountOptional.isPresent()) {
      DropboxAccountJob.DropboxAccount account = accountOptional.get();

      Analytics.getInstance()
          .logEvent(AnalyticsEvent.EVENT_ADD_CLOUD_LOCATION, "DropBox");

      LocationShortcut shortcut = new LocationShortcut(SearchConfig.SearchType.NAV_LOCATIONS, SearchConfig.SearchType
          .CLOUD, SearchConfig.SearchType.ACCOUNT);

      shortcut.setLabelName(account.label);
      shortcut.setIconType(FileIcons.IconType.DROPBOX);
      shortcut.setHomeScreenIconResId(FileIcons.IconType.IC_DROPBOX);
      shortcut.setType(MimeType.DIRECTORY.toString());
      shortcut.addTarget(account.uri);
      shortcut.setEditable(false);
      shortcut.setTimeStamp();

      boolean shouldOpen = false;
      if (!reAuthentication) {
        List<Uri> targets = ShortcutManager.getTargetsByIconType(FileIcons.IconType.DROPBOX);
        // account.uri is the same for every Dropbox account, so any stored Dropbox shortcut with
        // that target counts as already signed in.
        if (targets.contains(shortcut.getSingleTarget())) {
          Toast.makeText(this, R.string.already_logged_in, Toast.LENGTH_LONG).show();
        } else {
          // Removes the placeholder shortcut built by DropboxLocationFactory before inserting the
          // real one.
          ShortcutManager.delete(new ClassShortcutFilter(NewDropboxLocationActivity.class));
          ShortcutManager.insertAndSetId(shortcut, DatabaseHelper.getInstance().getWritableDatabase(), true);
          shouldOpen = true;
        }
      }

      // Only a newly inserted shortcut is opened, and only when the caller asked for the file
      // panel.
      if (shouldOpen && showFilePanel) {
        shortcut.follow(this, null);
      }
    }

    finish();
  }

  @Override
  public void onLoaderReset(Loader<com.google.common.base.Optional<DropboxAccountJob.DropboxAccount>> listLoader) {

  }
}

package com.bramerel.filebrowser.filemanagers.module.box;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;
import com.bramerel.filebrowser.filemanagers.gui.FileIcons;
import com.bramerel.filebrowser.filemanagers.json.JsonObject;
import com.bramerel.filebrowser.filemanagers.module.box.auth.BoxUrls;
import com.bramerel.filebrowser.filemanagers.module.box.filesystem.BoxApi;
import com.bramerel.filebrowser.filemanagers.module.box.filesystem.BoxFileSystem;

import java.io.IOException;

import stubserver.BoxSignInStandIn;
import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.BaseActivity2;
import unnamed.ClassShortcutFilter;
import unnamed.DatabaseHelper;
import unnamed.LocationShortcut;
import unnamed.Logs;
import unnamed.MimeType;
import unnamed.SearchConfig;
import unnamed.ShortcutManager;

/**
 * Adds a Box account: Box's sign-in gives an access token, users/me names the account, and
 * box://USER_ID/ replaces the sign-in entry. The token is kept in the file systems' credential
 * cache under {@link BoxFileSystem#tokenKey(Uri)}.
 */
public class NewBoxLocationActivity extends BaseActivity2 {
    static final int REQUEST_SIGN_IN = 1;

    /**
     * Taken from the launching intent; when true, the new account is opened once it is stored.
     */
    private boolean showFilePanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFilePanel = getIntent().getBooleanExtra("show_file_panel", false);
        // Only on first creation, so recreating the activity does not launch sign-in a second
        // time.
        if (savedInstanceState == null) {
            // Box's sign-in page is not rebuilt here: its stand-in answers with the token.
            startActivityForResult(new Intent(this, BoxSignInStandIn.class), REQUEST_SIGN_IN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data can be null when sign-in is cancelled; any other request, a non-OK result or a
        // missing token just closes the activity.
        final String token = data == null ? null : data.getStringExtra("access_token");
        if (requestCode != REQUEST_SIGN_IN || resultCode != RESULT_OK || token == null) {
            finish();
            return;
        }
        // Network calls may not run on Android's UI thread, so the request runs on a plain thread
        // and hands its result back with runOnUiThread.
        new Thread(() -> {
            try {
                JsonObject me = JsonObject.parse(BoxApi.getString(
                        BoxUrls.API_URL.buildUpon().appendPath("users").appendPath("me").build(), token));
                Uri account = Uri.parse("box://" + me.optString("id", null) + "/");
                // Keyed as BoxFileSystem.tokenKey builds it, so getAccessToken finds the token as
                // soon as the account is opened.
                FileSystemManager.getInstance().cache.put(BoxFileSystem.tokenKey(account), token, true);
                runOnUiThread(() -> addAccount(account, me.optString("name", null)));
            } catch (IOException e) {
                // A failed request is logged and the activity closes without storing a token.
                Logs.error(NewBoxLocationActivity.class, e);
                runOnUiThread(this::finish);
            }
        }).start();
    }

    /**
     * Stores the shortcut of the account in place of the sign-in entry and opens it.
     */
    void addAccount(Uri account, String name) {
        LocationShortcut shortcut = new LocationShortcut(SearchConfig.SearchType.NAV_LOCATIONS,
                SearchConfig.SearchType.CLOUD, SearchConfig.SearchType.ACCOUNT);
        shortcut.setLabelName(name);
        shortcut.setIconType(FileIcons.IconType.BOX);
        shortcut.setHomeScreenIconResId(FileIcons.IconType.IC_BOX);
        shortcut.setType(MimeType.DIRECTORY.toString());
        shortcut.addTarget(account);
        shortcut.setEditable(false);
        shortcut.setTimeStamp();

        // Matches by target Uri among Box shortcuts; signing in again to a listed account only
        // shows the toast, though its token was already refreshed above.
        if (ShortcutManager.getTargetsByIconType(FileIcons.IconType.BOX).contains(account)) {
            Toast.makeText(this, R.string.already_logged_in, Toast.LENGTH_LONG).show();
        } else {
            Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_ADD_CLOUD_LOCATION, "Box");
            // Drops the entry whose component is this activity, i.e. the template from
            // BoxLocationFactory, so it and the account are not listed together.
            ShortcutManager.delete(new ClassShortcutFilter(NewBoxLocationActivity.class));
            ShortcutManager.insertAndSetId(shortcut, DatabaseHelper.getInstance().getWritableDatabase(), true);
            if (showFilePanel) {
                shortcut.follow(this, null);
            }
        }
        finish();
    }
}

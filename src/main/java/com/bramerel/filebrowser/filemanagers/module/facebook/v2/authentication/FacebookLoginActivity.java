/*
 * Runs the Facebook token sign-in in a WebView. onCreate clears cookies and loads the login
 * dialog, and LoginClient waits for the redirect page, reading the access token and its lifetime
 * from the redirect's fragment or query. addAccount then saves the credential and asks Facebook
 * for the user's name on a background thread. Back on the UI thread it registers the account
 * shortcut, optionally opens it and finishes with RESULT_OK. A redirect without a token finishes
 * with RESULT_CANCELED.
 */
package com.bramerel.filebrowser.filemanagers.module.facebook.v2.authentication;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.common.base.Strings;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.json.JsonObject;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

import facebook4j.Facebook;
import facebook4j.FacebookException;
import facebook4j.FacebookFactory;
import unnamed.BaseActivity2;
import unnamed.FacebookAuthHelper;
import unnamed.FacebookFileSystem;
import unnamed.LocationShortcut;
import unnamed.Logs;
import unnamed.ShortcutManager;

/**
 * Signs in to Facebook in a WebView with the token flow: the login dialog redirects to the redirect
 * page with the access token in the fragment. The token is stored, the sign-in entry is replaced by
 * the account and, when the intent asks for it, the account is opened.
 */
public class FacebookLoginActivity extends BaseActivity2 {
    /**
     * Finished pages are matched against this prefix to spot the end of the sign-in, and the same
     * value is sent as the dialog's redirect_uri.
     */
    static final String REDIRECT_URI = "https://www.facebook.com/connect/login_success.html";

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Set once the redirect has been handled, so a repeated onPageFinished for it does not save
     * the token twice.
     */
    private boolean redirectHandled;

    /** The login dialog; the system property "facebook.dialog.url" points it elsewhere. */
    static Uri buildDialogUri() {
        // response_type token makes the dialog return the token in the redirect itself, with read
        // scopes for photos and videos.
        return Uri.parse(System.getProperty("facebook.dialog.url", "https://www.facebook.com/v2.9/dialog/oauth"))
                .buildUpon()
                .appendQueryParameter("client_id", "YOUR_FACEBOOK_APP_ID")
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("response_type", "token")
                .appendQueryParameter("scope", "user_photos,user_videos")
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_auth);
        webView = (WebView) findViewById(R.id.wv_main);
        progressBar = (ProgressBar) findViewById(R.id.wv_progress);
        progressBar.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new LoginClient());
        // Cookies are cleared first so the dialog starts without an earlier Facebook session.
        FacebookAuthHelper.clearCookies(this);
        webView.loadUrl(buildDialogUri().toString());
    }

    private class LoginClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The spinner is hidden on every finished page, not only on the redirect.
            progressBar.setVisibility(View.GONE);
            if (!url.startsWith(REDIRECT_URI) || redirectHandled) {
                return;
            }
            redirectHandled = true;
            Uri u = Uri.parse(url);
            // The token flow puts its result in the fragment; the query is read when the redirect
            // has no fragment.
            JsonObject result = u.getFragment() != null ? UriUtils.fragmentToJson(u) : UriUtils.queryToJson(u);
            String token = result.optString("access_token", null);
            if (Strings.isNullOrEmpty(token)) {
                Logs.warn(FacebookLoginActivity.class, "Facebook sign-in failed: ", result.optString("error", null));
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            }
            // expires_in is in seconds: "3600" read at time T gives an expiry of T + 3,600,000 ms,
            // while a missing or zero value gives 0, which FacebookCredential treats as never
            // expiring.
            long expiresIn = Long.parseLong(result.optString("expires_in", "0"));
            final FacebookCredential credential =
                    new FacebookCredential(token, expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000 : 0);
            // addAccount makes a network call, which must not run on the UI thread, so it gets its
            // own thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    addAccount(credential);
                }
            }).start();
        }
    }

    /** Stores the credential and replaces the sign-in entry with the account named after the user. */
    void addAccount(FacebookCredential credential) {
        FacebookCredentialStore.save(credential);
        String userName = null;
        try {
            Facebook facebook = new FacebookFactory(FacebookFileSystem.buildConfiguration().build())
                    .getInstance(FacebookCredential.convertOAuthTokenToFacebook4J(credential.oauthToken));
            // If the name cannot be read, the account is still created, with a null name.
            userName = facebook.getMe().getName();
        } catch (FacebookException e) {
            Logs.error(FacebookLoginActivity.class, e, "Could not read the user's name");
        }
        final LocationShortcut account = FacebookAuthHelper.createAccount(userName);
        // Shortcut registration and finishing the activity are posted back to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShortcutManager.registerLocation(account, FacebookAuthHelper.rootUri.toString());
                if (getIntent().getBooleanExtra("show_file_panel", false)) {
                    account.follow(FacebookLoginActivity.this, null);
                }
                // RESULT_OK is what makes a waiting FacebookAuthFragment resume its job.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }
}

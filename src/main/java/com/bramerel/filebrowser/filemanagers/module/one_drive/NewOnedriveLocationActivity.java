/*
 * Runs the OneDrive sign-in inside a WebView and, when it succeeds, turns the result into a saved
 * account and a navigation shortcut. onResume loads the authorize page, and AuthWebViewClient
 * inspects every page that finishes loading. When the desktop redirect page arrives, the client
 * reads the authorization code from the query and hands it to a background thread. That thread
 * exchanges the code for tokens, refreshes them once, fetches the user profile, submits a job that
 * saves the token JSON under the user id, and then replaces the account's shortcut on the UI
 * thread. Load errors show a retry dialog whose answer returns through onDialogAction; error
 * responses, failed requests and a second redirect end the activity.
 */
package com.bramerel.filebrowser.filemanagers.module.one_drive;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.FileIcons;
import com.bramerel.filebrowser.filemanagers.jobs.JobManager;
import com.bramerel.filebrowser.filemanagers.json.JsonException;
import com.bramerel.filebrowser.filemanagers.json.JsonMapper;
import com.bramerel.filebrowser.filemanagers.json.JsonObject;
import com.bramerel.filebrowser.filemanagers.module.one_drive.api.MeRequest;
import com.bramerel.filebrowser.filemanagers.module.one_drive.api.MeResponse;
import com.bramerel.filebrowser.filemanagers.module.one_drive.api.OneDriveApi;
import com.bramerel.filebrowser.filemanagers.module.one_drive.oauth.AuthorizationUrlBuilder;
import com.bramerel.filebrowser.filemanagers.module.one_drive.oauth.AuthorizeResponse;
import com.bramerel.filebrowser.filemanagers.module.one_drive.oauth.GrantType;
import com.bramerel.filebrowser.filemanagers.module.one_drive.oauth.RefreshTokenRequest;
import com.bramerel.filebrowser.filemanagers.module.one_drive.oauth.TokenRequest;
import com.bramerel.filebrowser.filemanagers.module.one_drive.oauth.TokenResponse;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

import java.io.IOException;

import unnamed.AnalyticsEvent;
import unnamed.Analytics;
import unnamed.BaseActivity;
import unnamed.BaseActivity2;
import unnamed.BaseDialogFragment;
import unnamed.ClassShortcutFilter;
import unnamed.DatabaseHelper;
import unnamed.DialogCallback;
import unnamed.DialogListener;
import unnamed.ErrorDialogFactory;
import unnamed.LocationShortcut;
import unnamed.Logs;
import unnamed.MimeType;
import unnamed.NoConnectionException;
import unnamed.SaveCredentialsJob;
import unnamed.SearchConfig;
import unnamed.ShortcutManager;
import unnamed.UriShortcutFilter;

public class NewOnedriveLocationActivity extends BaseActivity2 implements DialogListener {

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Set when a page load fails, and cleared only by the dialog's retry button. While it is set,
     * the WebView stays hidden even after the authorize page finishes loading.
     */
    private boolean connectionError;
    private AuthorizationUrlBuilder authUrlBuilder = new AuthorizationUrlBuilder();

    /**
     * Decides whether the new shortcut is opened once it is saved. onCreate overwrites this
     * default from the intent extra, and a missing extra counts as false.
     */
    private boolean showFilePanel = true;

    /**
     * The activity is kept out of the recents list, and the flag travels as the show_file_panel
     * extra that onCreate reads back.
     */
    public static Intent createIntent(boolean showFilePanel) {
        return new Intent(ASTRO.getInstance(), NewOnedriveLocationActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                .putExtra("show_file_panel", showFilePanel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_auth);
        webView = (WebView) findViewById(R.id.wv_main);
        progressBar = (ProgressBar) findViewById(R.id.wv_progress);
        // The bar stays visible until the first page finishes loading.
        progressBar.setVisibility(View.VISIBLE);

        WebSettings webSettings = webView.getSettings();
        // The sign-in page needs JavaScript, while form data and passwords are never stored by the
        // WebView.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        CookieSyncManager.createInstance(this);
        // All cookies are cleared so the sign-in page does not pick up an earlier session.
        CookieManager.getInstance().removeAllCookie();
        webView.setWebViewClient(new AuthWebViewClient());
        showFilePanel = getIntent().getBooleanExtra("show_file_panel", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.forceLayout();

        // The authorize page is loaded on every resume, so returning to this activity starts the
        // sign-in again from the beginning.
        webView.loadUrl(authUrlBuilder.buildAuthorizeUri().toString());
    }

    public static void launch(BaseActivity activity, boolean showFilePanel) {
        activity.startActivity(createIntent(showFilePanel));
    }

    @Override
    public void onDialogAction(String tag, DialogCallback.ButtonType buttonType) {
        // The tag matches the one used in onReceivedError. Retry clears the error flag so the page
        // can be shown again and then reloads it; the negative button gives up on the sign-in.
        switch (tag) {
            case "NoConnection":
                switch (buttonType) {
                    case Positive:
                        connectionError = false;
                        progressBar.setVisibility(View.VISIBLE);
                        webView.loadUrl(authUrlBuilder.buildAuthorizeUri().toString());
                        break;
                    case Negative:
                        finish();
                        break;
                }
                break;
        }
    }

    private class AuthWebViewClient extends WebViewClient {
        /**
         * Set the first time the redirect page finishes loading. A second finished load of that
         * page closes the activity instead of handling the response again.
         */
        boolean redirectHandled = false;

        private AuthWebViewClient() {
            super();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, final String description, final String failingUrl) {
            // The view is hidden so the WebView's error page is never shown. The dialog is tagged
            // NoConnection so its button press is routed to onDialogAction.
            connectionError = true;
            view.setVisibility(View.INVISIBLE);
            Logs.verbose(this, "onReceivedError ", errorCode, " ", description, " ", failingUrl);
            BaseDialogFragment dialog = ErrorDialogFactory.create(null, new NoConnectionException(Uri.parse(failingUrl)));
            dialog.setListener(NewOnedriveLocationActivity.this);
            dialog.show(getSupportFragmentManager(), "NoConnection");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logs.verbose(this, "onReceivedSslError error: ", error);
            // Only logs the error. The base WebViewClient cancels the load, so a certificate error
            // stops the page.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Query and fragment may carry the authorization code or tokens
            Logs.verbose(this, "onPageFinished ", url.split("[?#]", 2)[0]);
            progressBar.setVisibility(View.GONE);
            // The authorize page is revealed only when no load error is pending.
            if (url.startsWith(OneDriveEndpoints.login() + "/authorize")) {
                if (!connectionError) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            // The redirect page carries the outcome of the sign-in in its query or in its
            // fragment.
            if (url.startsWith("https://login.live.com/oauth20_desktop.srf")) {
                if (!redirectHandled) {
                    redirectHandled = true;
                } else {
                    finish();
                    return;
                }

                boolean hasFragmentParameters = false;
                boolean hasQueryParameters = false;
                Uri u = Uri.parse(url);
                if (u.getFragment() != null) {
                    hasFragmentParameters = true;
                }
                if (u.getQuery() != null) {
                    hasQueryParameters = true;
                }

                // With neither a query nor a fragment there is nothing to read, so the activity
                // ends.
                if (!hasFragmentParameters && !hasQueryParameters) {
                    finish();
                    return;
                }

                // The fragment is read as JSON. An error key ends the activity, and otherwise it
                // must map to a TokenResponse that has both access_token and token_type. A
                // fragment that passes these checks causes no further action here; only the query
                // branch continues the flow.
                if (hasFragmentParameters) {
                    JsonObject json = UriUtils.fragmentToJson(u);
                    String error = json.optString("error", (String) null);
                    if (error != null) {
                        finish();
                        return;
                    }
                    TokenResponse tr = null;
                    try {
                        tr = (TokenResponse) JsonMapper.fromJson(json, "TokenResponse");
                    } catch (JsonException e) {
                        Logs.error(AuthWebViewClient.class, e);
                    }
                    if (tr != null && tr.access_token != null && tr.token_type != null) {
                    } else {
                        finish();
                        return;
                    }
                }
                // The query may carry an error key or an authorization code.
                if (hasQueryParameters) {
                    String error = UriUtils.queryToJson(u).optString("error", (String) null);
                    if (error != null) {
                        finish();
                        return;
                    }

                    AuthorizeResponse ar = null;
                    try {
                        ar = (AuthorizeResponse) JsonMapper.fromJson(UriUtils.queryToJson(u), "AuthorizeResponse");
                    } catch (JsonException e) {
                        Logs.error(AuthWebViewClient.class, e);
                    }

                    Logs.verbose(this, "SDAUTH hasQueryParameters AuthorizeResponse ", ar != null);
                    // A query without a code returns without finishing, which leaves the page on
                    // screen.
                    if (ar == null || ar.code == null) {
                        return;
                    }
                    Logs.verbose(this, "AUTHORIZE RESPONSE received");
                    // The code is exchanged as an authorization-code grant, using the same
                    // redirect page that this client watches for.
                    final TokenRequest tokenRequest = new TokenRequest();
                    tokenRequest.code = ar.code;
                    tokenRequest.redirect_uri = "https://login.live.com/oauth20_desktop.srf";
                    tokenRequest.grant_type = GrantType.AUTHORIZATION_CODE;

                    // Token, refresh and profile requests are network calls, so they run on a
                    // separate thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            TokenResponse tr = tokenRequest.execute();
                            // A failed exchange ends the sign-in.
                            if (tr == null) {
                                finish();
                                return;
                            }
                            // The first token response is followed by one refresh. When it
                            // succeeds, its newer tokens tr1 are the ones stored.
                            RefreshTokenRequest rtr = new RefreshTokenRequest();
                            rtr.redirectUri = tokenRequest.redirect_uri;
                            rtr.refreshToken = tr.refresh_token;
                            TokenResponse tr1 = rtr.execute();
                            if (tr1 != null) {
                                tr = tr1;
                            }

                            Logs.verbose(this, "TOKEN RESPONSE received");
                            Logs.verbose(this, "TOKEN RESPONSE 2  ", tr1 != null);

                            try {
                                // The profile's id becomes the account segment of the location URI
                                // and also the key for the saved credentials.
                                MeResponse mr = OneDriveApi.getMe(new MeRequest(tr.access_token));
                                Logs.verbose("ME RESPONSE ", JsonMapper.toJson(mr).toString());
                                Uri u = Uri.EMPTY.buildUpon()
                                        .scheme("onedrive")
                                        .authority(ASTRO.getInstance().getPackageName())
                                        .appendPath(mr.id)
                                        .build();
                                // Credentials are keyed by the same user id, stored as the JSON of
                                // the token response.
                                SaveCredentialsJob.Params tokenInfo = new SaveCredentialsJob.Params(mr.id, JsonMapper.toJson(tr).toString());

                                // The save job is submitted with no callback, so storage failures
                                // are not reported back to this flow.
                                JobManager.submit(ASTRO.getInstance(), tokenInfo, null);

                                // The shortcut is filed under navigation locations, cloud and
                                // account.
                                final LocationShortcut ls = new LocationShortcut(SearchConfig.SearchType.NAV_LOCATIONS,
                                        SearchConfig.SearchType.CLOUD,
                                        SearchConfig.SearchType.ACCOUNT);
                                ls.setLabelName(mr.name);
                                ls.setIconType(FileIcons.IconType.ONEDRIVE);
                                ls.setHomeScreenIconResId(FileIcons.IconType.IC_ONE_DRIVE);
                                ls.setType(MimeType.DIRECTORY.toString());
                                ls.addTarget(u);
                                ls.setEditable(false);
                                ls.setTimeStamp();

                                Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_ADD_CLOUD_LOCATION, "OneDrive");

                                // Shortcut database changes and opening the location run on the
                                // main thread.
                                ASTRO.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Earlier shortcuts from this activity and any shortcut
                                        // for the same URI are deleted first, so adding the same
                                        // account again leaves only one entry.
                                        ShortcutManager.delete(new ClassShortcutFilter(NewOnedriveLocationActivity.class));
                                        ShortcutManager.delete(new UriShortcutFilter(ls.getUri()));
                                        // insertShortcut returns -1 on failure, and in that case
                                        // the shortcut keeps no database id.
                                        long n = ShortcutManager.insertShortcut(ls, DatabaseHelper.getInstance().getWritableDatabase(), true);
                                        if (n != -1) {
                                            ls.setDatabaseId(n);
                                        }
                                        // The new location is opened only when the launch intent
                                        // asked for the file panel.
                                        if (showFilePanel) {
                                            ls.follow(NewOnedriveLocationActivity.this, null);
                                        }
                                    }
                                });
                            } catch (IOException e) {
                                // Failures are logged and the sign-in ends.
                                Logs.error(NewOnedriveLocationActivity.class, e);
                                finish();
                            } catch (JsonException e) {
                                Logs.error(NewOnedriveLocationActivity.class, e);
                                finish();
                            } catch (AuthRequiredException e) {
                                Logs.warn(NewOnedriveLocationActivity.class, e, "Error trying to authenticate");
                                finish();
                            }

                        }
                    }).start();

                }
            }
        }
    }

}

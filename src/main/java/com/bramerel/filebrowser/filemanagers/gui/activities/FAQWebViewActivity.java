/*
 * Shows the online help center in an in-app WebView with JavaScript, DOM storage and pinch zoom
 * enabled, and a progress bar that follows page loads. Navigation to the new support request page
 * is sent to SupportRequestLauncher instead, and the activity closes. The back key steps through
 * the web history before leaving the screen. Other screens open this one through start.
 */
package com.bramerel.filebrowser.filemanagers.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.util.SupportRequestLauncher;

import unnamed.BaseActivity;

public class FAQWebViewActivity extends BaseActivity {
  private WebView webView;
  private ProgressBar progressBar;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_faq_web_view);

    setDrawerEnabled(false);

    progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    webView = (WebView) findViewById(R.id.webview);
    webView.setWebViewClient(new FaqWebViewClient());
    // The wide viewport plus overview mode fit the page to the screen width; built-in pinch zoom
    // is on while the on-screen zoom buttons stay hidden.
    webView.getSettings().setUseWideViewPort(true);
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setDisplayZoomControls(false);
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setDomStorageEnabled(true);
    webView.loadUrl("https://support.example/hc/en-us");

    setToolbarTitle(0, true);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void onBackPressed() {
    // Back first moves through the WebView's own history and only closes the activity when there
    // is no earlier page.
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      super.onBackPressed();
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar home arrow closes the activity, and the call still falls through to the
      // superclass.
      case android.R.id.home:
        finish();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  private void setLoading(boolean loading) {
    progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
  }

  private class FaqWebViewClient extends WebViewClient {
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      // Load errors are reported only as a long toast showing the WebView's description text.
      Toast.makeText( getApplicationContext(),description,Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // A new support request is handled by the app instead of the web page
      if (url.contains("https://support.example/hc/en-us/requests/new")) {
        // Because matching uses contains, any URL that includes the request page address is
        // caught. Returning true stops the WebView from loading it after the app's own request
        // flow starts and this activity finishes.
        SupportRequestLauncher launcher = new SupportRequestLauncher(FAQWebViewActivity.this);
        launcher.launch();

        FAQWebViewActivity.this.finish();
        return true;
      }

      return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      setLoading(false);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      // onPageStarted shows the progress bar and onPageFinished hides it, so the bar stays up for
      // each page load.
      setLoading(true);
    }
  }

  /**
   * Start this Activity.
   * @param activity Activity to start it from.
   */
  public static void start(Activity activity) {
    Intent intent = new Intent();
    intent.setClass(activity, FAQWebViewActivity.class);
    activity.startActivity(intent);
  }
}

/*
 * Runs onboarding around a usage-access fragment. It ends by marking onboarding complete and
 * opening the main screen with the onboarding extra. onCreate resets all settings, shows the
 * fragment with the remote uap_gate_status value (default "none") and starts the UAP listener.
 * onResume completes onboarding as soon as FileUtils.canRequestUsageAccess is false; otherwise,
 * after the settings button, it lets the fragment handle the return. The not-now button also
 * completes onboarding.
 */
package com.bramerel.filebrowser.filemanagers.gui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;
import com.bramerel.filebrowser.filemanagers.util.AppPrefsHelper;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.BaseActivity2;
import unnamed.FragmentHost;
import unnamed.Logs;
import unnamed.UapListener;
import unnamed.UsageAccessFragment;

/**
 * The onboarding Activity. It shows the usage access screen and then switches to the
 * main screen.
 */
public class OnBoardingActivity extends BaseActivity2 implements FragmentHost {

  /**
   * Lets onResume recognize a return from system settings; it is never cleared after use.
   */
  private FragmentHost.Button lastButton;
  private UapListener uapListener;
  private FrameLayout progressContainer;

  private void disableUapFragment() {
    UsageAccessFragment f = getUapFragment();
    if (f != null) {
      // A missing fragment is ignored, so onboarding can still complete.
      f.setActive(false);
    }
  }

  private UsageAccessFragment getUapFragment(){
    return (UsageAccessFragment)getSupportFragmentManager().findFragmentByTag("OBUAPFragment");
  }

  private void completeOnBoarding() {
    // The loading overlay covers the screen while the flag is saved and the main screen starts.
    setViewVisibility(progressContainer, View.VISIBLE);

    SharedPreferences sp = AppPrefsHelper.getPreferences(ASTRO.getAppContext());
    // Sets the same key that ConsentActivity sets for new users who cannot request usage access.
    sp.edit().putBoolean("preference.on.boarding.complete", true).apply();
    AppPrefsHelper.savePreferences(sp);

    Intent intent = new Intent(this, MainActivity2.class);
    intent.putExtra("extra.is.onboarding", true);
    startActivity(intent);
    finish();
  }

  private boolean cannotRequestUsageAccess() {
    return !FileUtils.canRequestUsageAccess(this);
  }

  @Override
  public void trackEvent(AnalyticsEvent event) {
    Analytics.getInstance().trackEvent(event);
  }

  @Override
  public void onButtonClicked(FragmentHost.Button button) {
    lastButton = button;

    if (button.equals(FragmentHost.Button.NotNowButton)) {
      completeOnBoarding();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    uapListener = new UapListener(OnBoardingActivity.class.getName(), this);
    setContentView(R.layout.activity_on_boarding);

    if (getSupportActionBar() != null) {
      getSupportActionBar().hide();
    }

    // Settings are reset each time this activity is created, including when it is recreated.
    FileManagerSettings.resetAllPreferences();

    progressContainer = (FrameLayout) findViewById(R.id.progress_loading_container);

    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.replace(R.id.fragment_container,
        UsageAccessFragment.newInstance(true, Analytics.getInstance().getRemoteString(Analytics.Provider.Firebase,
            "uap_gate_status", "none")),
        "OBUAPFragment");
    ft.commit();

    // Set up the UAP listener.
    uapListener.start();
    Logs.verbose("OnBoardingActivity", "Starting UAPListener!");

    trackEvent(AnalyticsEvent.EVENT_ON_BOARDING_START);
    // The overlay starts hidden; completeOnBoarding shows it again.
    setViewVisibility(progressContainer, View.GONE);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent makes later getIntent calls return the newest launch intent instead of the
    // original one.
    setIntent(intent);
  }

  @Override protected void onPause() {
    // isFinishing is checked before super.onPause, and the listener keeps running while the user
    // is away in system settings.
    if (isFinishing()) {
      if (uapListener != null) {
        Logs.verbose("OnBoardingActivity", "Stopping UAPListener!");
        uapListener.stop();
      }
    }

    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();

    // This is checked on every resume, so coming back from settings once usage access can no
    // longer be requested ends onboarding at once.
    if (cannotRequestUsageAccess()) {
      disableUapFragment();
      completeOnBoarding();
    } else {
      if (lastButton != null && lastButton.equals(FragmentHost.Button.UapSettingsButton)) {
        // The fragment is found by the tag given in onCreate.
        getUapFragment().onSettingsReturned();
      }
    }
  }

  private void setViewVisibility(View view, final int visibility) {
    if (view != null) {
      view.setVisibility(visibility);
    }
  }
}

/*
 * Hosts a usage-access fragment and reports back to its caller through the activity result.
 * onCreate reads the gate status extra and shows the tagged fragment. Each onResume then checks
 * FileUtils.canRequestUsageAccess. When it is false, the activity returns RESULT_OK and finishes.
 * When it is true, a hard gate coming back from the settings button hands control to the fragment;
 * in every other case the UAP listener starts and events are logged. Back and the not-now button
 * return RESULT_CANCELED.
 */
package com.bramerel.filebrowser.filemanagers.gui.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.BaseActivity2;
import unnamed.DialogCallback;
import unnamed.DialogListener;
import unnamed.Logs;
import unnamed.FragmentHost;
import unnamed.UapListener;
import unnamed.UsageAccessFragment;

public class GatedUsageAccessPermissionActivity extends BaseActivity2 implements FragmentHost, DialogListener {

  private FragmentHost.Button lastButton;
  /**
   * Compared with "hard" in onResume to decide whether the fragment handles the return from
   * settings.
   */
  private String gateStatus = "soft";
  private UapListener uapListener;

  private UsageAccessFragment getUapFragment(){
    return (UsageAccessFragment)getSupportFragmentManager().findFragmentByTag("OBUAPFragment");
  }

  @Override
  public void trackEvent(AnalyticsEvent event) {
    Analytics.getInstance().trackEvent(event);
  }

  @Override
  public void onDialogAction(String tag, DialogCallback.ButtonType buttonType) {
    // The positive and negative buttons each log a plain event plus a section event under the app
    // manager section; any other button type logs nothing.
    switch (buttonType){
      case Positive:
        trackEvent(AnalyticsEvent.EVENT_APP_MANAGER_UAP_DIALOG_CONTINUE);
        Analytics.getInstance().trackSectionEvent(AnalyticsEvent.EVENT_UAP_DIALOG_CONTINUE,
            Analytics.Section.APP_MANAGER);
        break;
      case Negative:
        trackEvent(AnalyticsEvent.EVENT_APP_MANAGER_UAP_DIALOG_CANCEL);
        Analytics.getInstance().trackSectionEvent(AnalyticsEvent.EVENT_UAP_DIALOG_CANCEL,
            Analytics.Section.APP_MANAGER);
        break;
    }
  }

  @Override
  public void onBackPressed() {
    setResult(RESULT_CANCELED, getIntent());
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    uapListener = new UapListener(GatedUsageAccessPermissionActivity.class.getName(), this);
    setContentView(R.layout.activity_gated_uap);

    if (getIntent() != null && getIntent().getExtras() != null) {
      gateStatus = getIntent().getStringExtra("extra.uap.gate.status");
    }

    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    // The tag lets getUapFragment find this fragment again after the user returns from settings.
    ft.replace(R.id.fragment_container,
      UsageAccessFragment.newInstance(false, gateStatus),
      "OBUAPFragment");
    ft.commit();

    if (getSupportActionBar() != null) {
      getSupportActionBar().hide();
    }
  }

  @Override protected void onPause() {
    super.onPause();

    // Stopping only when finishing keeps the listener running while the activity is merely paused,
    // for example while system settings are open.
    if (isFinishing()) {
      if (uapListener != null) {
        Logs.verbose("GatedUAPActivity", "Stopping UAPListener!");
        uapListener.stop();
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (FileUtils.canRequestUsageAccess(this)) {
      // The hard-gate settings case is the only one that skips restarting the listener; lastButton
      // is never cleared, so it still holds on later resumes.
      if (lastButton != null
          && lastButton.equals(FragmentHost.Button.UapSettingsButton)
          && gateStatus.equals("hard")) {
        getUapFragment().onSettingsReturned();
      } else {
        uapListener.start();
        Logs.verbose("GatedUAPActivity", "Starting UAPListener!");

        trackEvent(AnalyticsEvent.EVENT_APP_MANAGER_UAP);
        Analytics.getInstance().trackSectionEvent(AnalyticsEvent.EVENT_UAP, Analytics.Section.APP_MANAGER);
      }
    } else {
      // The caller's own intent is sent back as the result data.
      setResult(RESULT_OK, getIntent());
      finish();
    }
  }

  @Override
  public void onButtonClicked(FragmentHost.Button button) {
    // Every click is remembered for onResume, but only NotNowButton ends the activity here.
    lastButton = button;

    if (button.equals(FragmentHost.Button.NotNowButton)) {
      setResult(RESULT_CANCELED, getIntent());
      finish();
    }
  }
}

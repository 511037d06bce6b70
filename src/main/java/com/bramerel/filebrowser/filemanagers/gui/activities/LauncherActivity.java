/*
 * Decides where an app launch goes once consent and analytics are ready. The ConsentManager
 * callback is registered only between onResume and onPause. onConsentReady migrates stored values
 * and then either initializes Analytics, goes on at once if it is already ready, or waits as a
 * listener. onAnalyticsReady logs startup timing and runs a storage-size job. On its result or
 * error, openNextScreen starts consent, onboarding or the main activity, and this activity
 * finishes.
 */
package com.bramerel.filebrowser.filemanagers.gui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundTask;
import com.bramerel.filebrowser.filemanagers.preference.AppOpenTracker;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;
import com.bramerel.filebrowser.filemanagers.util.AppPrefsHelper;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;

import java.util.ArrayList;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsPlatform;
import unnamed.BaseActivity2;
import unnamed.ConsentCallback;
import unnamed.ConsentManager;
import unnamed.DeviceIdentity;
import unnamed.TotalStorageJob;

/**
 * Entry Activity: waits for consent and analytics setup, then redirects to the consent,
 * onboarding or main flow.
 */
public class LauncherActivity extends BaseActivity2 implements
    AnalyticsPlatform.Listener,
    ConsentCallback {

  /**
   * Both fields hold wall-clock milliseconds, and zero means not yet set; the timing event is sent
   * only when both are set.
   */
  private long resumeTime = 0;
  private long startTime = 0;

  // Opens the consent screen, the onboarding screen or the main screen,
  // depending on what the user has already completed.
  private void openNextScreen() {
    int status = AppPrefsHelper.getStoredStatus(this);
    SharedPreferences sp = getSharedPreferences("firststart", 0);
    boolean isOnBoardingComplete = sp.getBoolean("preference.on.boarding.complete", false);
    boolean isConsentGiven = sp.getBoolean("preference.consent.given", false);

    // If neither flag is set, the user is on a first run and goes to consent. If onboarding is
    // unfinished, or the stored status is 0 or 1, the user goes to onboarding. Otherwise the
    // launch intent is handled below.
    if (!isOnBoardingComplete && !isConsentGiven) {
      startConsent();
    } else if (!isOnBoardingComplete
        || status == 0
        || status == 1) {
      startActivity(new Intent(this, OnBoardingActivity.class));
    } else {
      Intent intent = getIntent();
      // While startup is still pending and the intent is not a file-view intent, nothing is
      // started here. A launch aimed at MainActivity2 is saved as an intent URI under
      // preference.main.intent.
      if (ASTRO.isStartupPending()
          && !FileUtils.isFileViewIntent(intent)) {
        String intentClassName = intent.getComponent().getClassName();
        if (intentClassName.equals(MainActivity2.class.getName())) {
          // Store the intent so it can be launched later
          SharedPreferences prefs = getSharedPreferences("firststart", 0);
          // commit writes synchronously, so the saved intent is stored before this activity
          // finishes.
          prefs.edit()
              .putString("preference.main.intent",
                  intent.toUri(Intent.URI_INTENT_SCHEME))
              .commit();
        }
      } else {
        // The incoming intent is reused with only its class changed, so its action, data and
        // extras reach MainActivity2.
        intent.setClass(this, MainActivity2.class);
        startActivity(intent);
      }
      if (intent.getExtras() != null && intent.getExtras().containsKey("push_notification")) {
        Bundle extras = intent.getExtras();
        Intent pushIntent = new Intent();
        pushIntent.putExtras(extras);

        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
          }
        }, 500);
      }
    }

    // Every path ends by finishing the launcher, so it never stays on the back stack.
    finish();
  }

  private void startConsent() {
    startActivity(new Intent(this, ConsentActivity.class));
    finish();

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_launcher);
    AppOpenTracker.getInstance().recordOpen();
  }

  @Override
  protected void onPause() {
    super.onPause();
    ConsentManager.removeCallback(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    resumeTime = System.currentTimeMillis();
    // The registration is removed again in onPause, so onConsentReady is tied to this activity
    // being resumed.
    ConsentManager.addCallback(this);
  }

  @Override
  public void onConsentReady() {
    startTime = System.currentTimeMillis();
    FileManagerSettings.migratePersistentContextValues2(getBaseContext(), DeviceIdentity.getPersistentContextValues((Context) this));
    String insightsID = DeviceIdentity.getInsightsId(this);
    if (!Analytics.getInstance().isInitialized()) {
      int onBoardStatus = -1;
      try {
        // A null status also throws NumberFormatException in Integer.valueOf, so it too leaves the
        // value at -1.
        onBoardStatus = Integer.valueOf(DeviceIdentity.getOnBoardStatus(this));
      } catch (NumberFormatException e) {
        // an unparseable status stays -1
      }
      Analytics.getInstance().initialize(this,
          insightsID,
          onBoardStatus,
          DeviceIdentity.getConsent(this),
          this);
    } else if (Analytics.getInstance().isReady()) {
      openNextScreen();
    } else {
      // Analytics is initialized but not yet ready, so this activity waits as a listener and
      // removes itself in onAnalyticsReady.
      Analytics.getInstance().addListener(this);
    }
  }

  @Override
  public void onAnalyticsReady(AnalyticsPlatform platform) {
    if (resumeTime > 0 && startTime > 0) {
      // Measures the time from resume to consent-ready; for example, a resume at 1000 ms and
      // consent ready at 1350 ms logs 350 ms.
      Analytics.getInstance().trackTiming(AnalyticsEvent.EVENT_TB_STARTUP_TIME, startTime - resumeTime);
    }
    Analytics.getInstance().removeListener(this);

    // With a null path list passed to paramsFor, the job's total and available sizes are formatted
    // and stored as user properties.
    TotalStorageJob.TotalStorageParams params = TotalStorageJob.paramsFor((ArrayList) null);
    new BackgroundTask<TotalStorageJob.StorageResult>(this, params) {
      @Override
      protected boolean onError(Exception e) {
        // A failed storage job still moves on to the next screen, only without the storage
        // properties.
        openNextScreen();
        return true;
      }

      @Override
      protected void onResult(TotalStorageJob.StorageResult result) {
        String total = FileUtils.formatSize(result.getTotal()),
            available = FileUtils.formatSize(result.getAvailable());
        Analytics.getInstance().setUserProperty(Analytics.Provider.Firebase,
            "TotalStorage", total);
        Analytics.getInstance().setUserProperty(Analytics.Provider.Firebase,
            "TotalFreeStorage", available);

        openNextScreen();
      }
    }.start();
  }
}

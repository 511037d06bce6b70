/*
 * Runs the start-up screens in Robolectric and follows the intent each one starts.
 * LauncherActivity goes to ConsentActivity, OnBoardingActivity or MainActivity2, depending on the
 * consent and onboarding flags in AppPrefsHelper's preferences. ConsentActivity saves the choices
 * and goes on to onboarding or main, depending on usage access, and onboarding's Not now ends in
 * main. nextStarted waits for start-up work to start the next activity. needUsageAccess sets up
 * the case where usage access is denied but a settings screen exists.
 */
package com.bramerel.filebrowser.filemanagers.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.provider.Settings;

import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.util.AppPrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ConsentData;
import unnamed.DeviceIdentity;

/**
 * Start-up routing, consent and onboarding, as LauncherActivity, ConsentActivity and
 * OnBoardingActivity join them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

  private final Context context = RuntimeEnvironment.getApplication();

  /** Waits for the activity to start another one; start-up work runs in the background. */
  static Intent nextStarted(Activity activity) throws InterruptedException {
    // At most 300 rounds of 20 ms, about 6 seconds, idling the main looper each time; returns null
    // when nothing was started.
    for (int i = 0; i < 300; i++) {
      ShadowLooper.idleMainLooper();
      Intent next = shadowOf(activity).getNextStartedActivity();
      if (next != null) {
        return next;
      }
      Thread.sleep(20);
    }
    return null;
  }

  /** Usage access not yet granted, with a settings screen to grant it: the onboarding gate. */
  private void needUsageAccess() {
    // MODE_IGNORED marks usage stats access as not granted for this app's uid and package.
    AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
    appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(),
        AppOpsManager.MODE_IGNORED);
    ComponentName settings = new ComponentName("com.android.settings", "UsageAccessSettings");
    // Registers a settings activity for ACTION_USAGE_ACCESS_SETTINGS so that an intent to grant
    // usage access resolves.
    shadowOf(context.getPackageManager()).addActivityIfNotPresent(settings);
    shadowOf(context.getPackageManager()).addIntentFilterForActivity(settings,
        new IntentFilter(Settings.ACTION_USAGE_ACCESS_SETTINGS));
  }

  @Test
  public void launcherOpensConsentForNewUser() throws Exception {
    // Fresh preferences stand for a new user who has given no consent.
    Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
    Intent next = nextStarted(launcher);
    assertNotNull("launcher started nothing", next);
    assertEquals(ConsentActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(launcher.isFinishing());
  }

  @Test
  public void launcherOpensMainOnceConsentAndOnboardingAreDone() throws Exception {
    Activity consent = Robolectric.buildActivity(ConsentActivity.class).setup().get();
    // Continue is pressed twice, with the main looper idled in between, before consent starts the
    // next screen.
    consent.findViewById(R.id.consent_continue_button).performClick();
    ShadowLooper.idleMainLooper();
    consent.findViewById(R.id.consent_continue_button).performClick();
    // Without the needUsageAccess setup, consent goes to main and marks onboarding complete, as a
    // later test checks, so the launcher below finds both flags set.
    assertNotNull("consent started nothing", nextStarted(consent));
    Intent start = new Intent(context, LauncherActivity.class).putExtra("some.extra", 7);
    Activity launcher = Robolectric.buildActivity(LauncherActivity.class, start).setup().get();
    Intent next = nextStarted(launcher);
    assertNotNull("launcher started nothing", next);
    assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
    // Extras on the launcher's intent are carried on to the main screen's intent.
    assertEquals(7, next.getIntExtra("some.extra", 0));
  }

  @Test
  public void launcherOpensOnboardingWhileConsentGivenButOnboardingOpen() throws Exception {
    // The consent flag is set while onboarding is not marked complete.
    AppPrefsHelper.getPreferences(context).edit()
        .putBoolean("preference.consent.given", true).commit();
    Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
    Intent next = nextStarted(launcher);
    assertNotNull("launcher started nothing", next);
    assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
  }

  @Test
  public void consentSavesChoicesAndOpensOnboardingForNewUserWithoutUsageAccess()
      throws Exception {
    needUsageAccess();
    Activity consent = Robolectric.buildActivity(ConsentActivity.class).setup().get();
    consent.findViewById(R.id.consent_continue_button).performClick();
    ShadowLooper.idleMainLooper();
    consent.findViewById(R.id.consent_continue_button).performClick();
    Intent next = nextStarted(consent);
    assertNotNull("consent started nothing", next);
    assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(AppPrefsHelper.getPreferences(context)
        .getBoolean("preference.consent.given", false));
    ConsentData saved = DeviceIdentity.getConsent(context);
    // The stored app and intelligence consent values are expected to be 2 and 1, with tracking on.
    assertEquals(2, saved.getAppConsent());
    assertEquals(1, saved.getIntelligenceConsent());
    assertTrue(saved.isTracked());
  }

  @Test
  public void consentGoesToMainInOnboardingModeWhenUsageAccessIsHeld() throws Exception {
    Activity consent = Robolectric.buildActivity(ConsentActivity.class).setup().get();
    consent.findViewById(R.id.consent_continue_button).performClick();
    ShadowLooper.idleMainLooper();
    consent.findViewById(R.id.consent_continue_button).performClick();
    Intent next = nextStarted(consent);
    assertNotNull("consent started nothing", next);
    assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
    // Main is opened with the onboarding flag set, and onboarding is marked complete.
    assertTrue(next.getBooleanExtra("extra.is.onboarding", false));
    assertTrue(AppPrefsHelper.getPreferences(context)
        .getBoolean("preference.on.boarding.complete", false));
  }

  @Test
  public void onboardingNotNowEndsInMainScreen() throws Exception {
    needUsageAccess();
    OnBoardingActivity onBoarding =
        Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
    ShadowLooper.idleMainLooper();
    // Onboarding starts nothing on its own before a button is pressed.
    assertTrue(shadowOf(onBoarding).getNextStartedActivity() == null);
    onBoarding.findViewById(R.id.uap_not_now_button).performClick();
    Intent next = nextStarted(onBoarding);
    assertNotNull("onboarding started nothing", next);
    assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
    assertTrue(next.getBooleanExtra("extra.is.onboarding", false));
    assertTrue(AppPrefsHelper.getPreferences(context)
        .getBoolean("preference.on.boarding.complete", false));
    // Onboarding finishes itself after starting main.
    assertTrue(onBoarding.isFinishing());
  }
}

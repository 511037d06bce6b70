/*
 * Collects the app and intelligence consent choices, saves them through DeviceIdentity and then
 * routes the user on. onResume reloads the stored consent into consentState and shows either the
 * new-user or the existing-user consent fragment, at most once per instance. The TaskCallback
 * methods read and change that state. dismiss shows progress, logs events and starts the update.
 * Success records the consent flag and opens onboarding or the main screen; failure hides progress
 * and shows a toast.
 */
package com.bramerel.filebrowser.filemanagers.gui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.util.AppPrefsHelper;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.BaseActivity2;
import unnamed.ConsentData;
import unnamed.ConsentRules;
import unnamed.DeviceIdentity;
import unnamed.ExistingUserConsentFragment;
import unnamed.NewUserConsentFragment;
import unnamed.ResultCallback;
import unnamed.TaskCallback;

public class ConsentActivity extends BaseActivity2 implements TaskCallback {

    private ConsentData consentState;
    private Fragment currentFragment;
    private boolean isNewUser = true;
    private ProgressBar progressBar;
    private Analytics analytics;

    /**
     * Displays a consent view
     */
    private void showConsentFragment() {
        // The fragment is created only once per activity instance, so later onResume calls reload
        // consentState without replacing the fragment already shown.
        if (currentFragment == null) {
            currentFragment = isNewUser ? NewUserConsentFragment.newInstance() : ExistingUserConsentFragment.newInstance();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, currentFragment);
            ft.commit();
        }
    }

    private void onConsentUpdateFailed() {
        setShowProgress(false);
        Toast.makeText(this, R.string.consent_state_update_failed_toast, Toast.LENGTH_LONG).show();
    }

    private void onConsentGiven() {

        // Add user properties
        analytics.setUserProperty(Analytics.Provider.Firebase, "AppConsent", String.valueOf(ConsentRules.getAppConsentValue(consentState)));
        analytics.setUserProperty(Analytics.Provider.Firebase, "IntelConsent", String.valueOf(ConsentRules.getIntelligenceConsentValue(consentState)));

        // notify that consent was given
        getSharedPreferences("firststart", 0).edit()
                .putBoolean("preference.consent.given", true)
                .apply();

        // New users go to onboarding when usage access can still be requested. New users who
        // cannot request it have onboarding marked complete here and go straight to the main
        // screen with the onboarding extra. Existing users always go to the main screen.
        Intent next = new Intent();

        if (isNewUser) {
            if (FileUtils.canRequestUsageAccess(this)) {
                next.setClass(this, OnBoardingActivity.class);
            } else {
                SharedPreferences preferences = AppPrefsHelper.getPreferences(ASTRO.getAppContext());
                preferences.edit().putBoolean("preference.on.boarding.complete", true).apply();
                AppPrefsHelper.savePreferences(preferences);
                next.setClass(this, MainActivity2.class);
                next.putExtra("extra.is.onboarding", true);
            }
        } else {
            next.setClass(this, MainActivity2.class);
        }

        startActivity(next);
        // Finishing keeps the consent screen off the back stack once the user has moved on.
        finish();
    }

    // How to handle app consent
    @Override
    public void setCancelable(boolean value) {
        // Consent values are coded as 2 for granted and 1 for declined; dismiss checks for 2
        // before logging the consent events.
        consentState.setAppConsent(value ? 2 : 1);
    }

    // How to handle intelligence consent
    @Override
    public void setIndeterminate(boolean value) {
        // Uses the same 2 and 1 coding as app consent.
        consentState.setIntelligenceConsent(value ? 2 : 1);
    }

    @Override
    public void setShowProgress(boolean value) {
        progressBar.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    @Override
    public ConsentData getController() {
        return consentState;
    }

    @Override
    public void dismiss() {

        // Progress stays visible until the update callback returns. Only the failure path hides
        // it, because success leaves the activity.
        setShowProgress(true);

        // Before we actually send it off...
        if (consentState.getAppConsent() == 2) {
            analytics.trackEvent(AnalyticsEvent.EVENT_ON_BOARDING_APP_CONSENT);
        }

        if (consentState.getIntelligenceConsent() == 2) {
            analytics.trackEvent(AnalyticsEvent.EVENT_ON_BOARDING_INTEL_CONSENT);
        }

        consentState.trackConsent(true);

        DeviceIdentity.updateConsent(this, consentState, new ResultCallback() {
            @Override
            public void onFailure() {
                onConsentUpdateFailed();
            }

            @Override
            public void onSuccess() {
                onConsentGiven();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only the new-user fragment is asked about back presses; when it reports that it handled
        // one, the activity stays open.
        if (currentFragment instanceof NewUserConsentFragment) {
            if (((NewUserConsentFragment) currentFragment).handleBackPressed()) {
                // don't exit
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // A missing extras bundle or a missing key leaves the default true, so the new-user
            // fragment is shown.
            isNewUser = extras.getBoolean("is.new.user", true);
        }

        progressBar = findViewById(R.id.progress);
        analytics = Analytics.getInstance();
        analytics.trackEvent(AnalyticsEvent.EVENT_ON_BOARDING_CONSENT_START);
        analytics.trackEvent(isNewUser ? AnalyticsEvent.EVENT_ON_BOARDING_STARTED_NEW_USER : AnalyticsEvent.EVENT_ON_BOARDING_STARTED_EXISTING_USER);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // consentState is first set here, not in onCreate, so the callback methods and dismiss
        // depend on onResume having run.
        consentState = DeviceIdentity.getConsent(this);
        showConsentFragment();
    }
}

/*
 * Runs as a scheduled background job that waits for a settings change, then builds a
 * ConsentNotificationHelper from the stored guid, consent data and version and starts remote
 * config with this job as the callback. When the sync callback arrives, the helper shows the
 * consent notification if it is due, cancels the scheduled job when consent no longer needs it,
 * and the job is finished without asking for a retry.
 */
package com.bramerel.filebrowser.filemanagers.notification;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;

import unnamed.AnalyticsPlatform;
import unnamed.Analytics;
import unnamed.ConsentData;
import unnamed.DeviceIdentity;
import unnamed.Logs;
import unnamed.OneShotContentObserver;
import unnamed.SettingsStore;

public class ConsentNotificationJob extends JobService implements AnalyticsPlatform.Callback {

    private ConsentNotificationHelper helper;
    private JobParameters jobParameters;

    @Override
    public boolean onStartJob(JobParameters params) {

        jobParameters = params;

        Handler mainThreadHandler = new Handler(getMainLooper());

        // The return value of observe becomes onStartJob's result; true tells JobScheduler the
        // work goes on until jobFinished is called.
        return SettingsStore.observe(this, mainThreadHandler, new OneShotContentObserver.UriCallback() {
            @Override
            public void onChanged(Uri uri) {
                startConsentHelper();
            }
        });
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Removing the listener keeps a late sync callback from using the helper after the system
        // has stopped the job; false asks for no reschedule of this run.
        Analytics.getInstance().removeListener(this);
        return false;
    }

    @Override
    public void onVariableSyncCompleted(AnalyticsPlatform analyticsPlatform) {
        Logs.verbose("ConsentNotificationJob", "<--> onVariableSyncCompleted()");
        Analytics.getInstance().removeListener(this);
        // Showing comes before disabling, so a due notification is still posted in the same run
        // that cancels the job.
        helper.showNotificationIfNecessary();
        helper.disableNotificationIfNotNeeded();
        jobFinished(jobParameters, false);
    }

    /**
     * Starts the consent helper
     */
    private void startConsentHelper() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String guid = prefs.getString("guid", "");
        ConsentData consentInfo = DeviceIdentity.getConsent(this);
        String version = DeviceIdentity.getVersion(this);
        // A missing version string is treated as version 0.
        int versionNumber = version != null ? Integer.parseInt(version) : 0;
        helper = new ConsentNotificationHelper(getApplicationContext(), guid, consentInfo, versionNumber);
        helper.initRemoteConfig(this);
    }
}

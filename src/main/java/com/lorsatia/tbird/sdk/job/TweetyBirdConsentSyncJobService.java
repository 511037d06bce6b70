/*
 * Schedules a job that, once any network is up, writes the local consent string to the setting
 * data_consent_remote. The consent travels in the job's extras as the string form of ConsentData.
 * onStartJob finishes its work on the spot.
 */
package com.lorsatia.tbird.sdk.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import unnamed.ConsentData;
import unnamed.SettingsStore;

/**
 * Copies the local consent to the remote record when the two differ.
 */
public class TweetyBirdConsentSyncJobService extends JobService {

    /**
     * One fixed id means a new schedule call replaces a pending sync rather than queuing a second
     * one.
     */
    static final int JOB_ID = 0x7b1d;
    static final String EXTRA_CONSENT = "consent";

    /**
     * Schedules the sync when a local record exists and the remote one differs from it.
     */
    public static void a(Context context, ConsentData localData, ConsentData remoteData) {
        // Records are compared by their toString output, so a null remote record with a local one
        // present always schedules.
        if (localData == null || (remoteData != null && remoteData.toString().equals(localData.toString()))) {
            return;
        }
        PersistableBundle extras = new PersistableBundle();
        extras.putString(EXTRA_CONSENT, localData.toString());
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, TweetyBirdConsentSyncJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(extras)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.schedule(job);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        String consent = params.getExtras().getString(EXTRA_CONSENT);
        if (consent != null) {
            SettingsStore.putValue(this, "data_consent_remote", consent);
        }
        // Returning false tells the system the job is done, since the value was already written on
        // this thread.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the system to reschedule the job if it is stopped early.
        return true;
    }
}

package com.bramerel.filebrowser.filemanagers.notification;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Restores the consent job after boot or an app update, unless the stored flag says the
 * notification is no longer wanted.
 */
public class ConsentNotificationReceiver extends BroadcastReceiver {

    /**
     * Cancels the on-going consent notification job
     *
     * @param context the application context
     */
    public static void cancelConsentJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (scheduler != null) {
            // This ID has to equal CONSENT_NOTIFICATION_JOB_ID in scheduleConsentJob, otherwise
            // the cancel misses the job.
            scheduler.cancel(1002);
        }
    }

    /**
     * Schedules the consent notification job
     * Every two hours shows a notification if necessary
     *
     * @param context the application context
     */
    public static void scheduleConsentJob(Context context) {
        // Scheduling with an existing ID replaces that job, so repeated calls keep a single
        // periodic job. The period is 7,200,000 ms, which is two hours.
        final int CONSENT_NOTIFICATION_JOB_ID = 1002;
        ComponentName consentJobService = new ComponentName(context, ConsentNotificationJob.class);

        // schedule background job for the notification
        JobInfo consentJobInfo = new JobInfo.Builder(CONSENT_NOTIFICATION_JOB_ID, consentJobService)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(2 * 60 * 60 * 1000) //2hours interval
                .setPersisted(true)
                .build();

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // When no scheduler service is available, nothing is scheduled and no error is raised.
        if (jobScheduler != null) {
            jobScheduler.schedule(consentJobInfo);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            String intentAction = intent.getAction();

            switch (intentAction) {
                case Intent.ACTION_MY_PACKAGE_REPLACED:
                case Intent.ACTION_BOOT_COMPLETED:
                    //when starts the device or after an update of the app
                    //schedule a background job for the consent notification scenario only if it is required
                    SharedPreferences prefs = context.getSharedPreferences("firststart", Context.MODE_PRIVATE);
                    // Defaults to true, so the job keeps being scheduled until
                    // disableNotificationIfNotNeeded stores false.
                    boolean showConsentNotification = prefs.getBoolean("should_display_consent_notification", true);

                    if (showConsentNotification) {
                        scheduleConsentJob(context);
                    }
                    break;
            }
        }
    }
}

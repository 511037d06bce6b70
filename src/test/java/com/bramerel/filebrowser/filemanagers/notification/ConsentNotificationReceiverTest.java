/*
 * Exercises the consent reminder's receiver and job under Robolectric, reading the JobScheduler's
 * pending jobs and the NotificationManager's posted notifications. A boot broadcast must leave one
 * periodic job for ConsentNotificationJob, and a stored false flag in the firststart preferences
 * must stop that scheduling. Running the job must post a notification whose tap opens
 * ConsentActivity, and must record when the notification was shown.
 */
package com.bramerel.filebrowser.filemanagers.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import android.app.NotificationManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import unnamed.SettingsStore;

/**
 * The consent reminder: boot and app updates schedule the periodic job unless the reminder was
 * retired.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentNotificationReceiverTest {

  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * Returns every job pending in the scheduler, so a test can count what the receiver scheduled.
   */
  private List<JobInfo> pending() {
    return ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
  }

  @Test
  public void bootSchedulesTheReminderJob() {
    // Limiting the broadcast to this package lets the app's own receiver get it; idling the looper
    // then delivers it.
    context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
    org.robolectric.shadows.ShadowLooper.idleMainLooper();
    List<JobInfo> jobs = pending();
    assertEquals(1, jobs.size());
    JobInfo job = jobs.get(0);
    // The job is identified by the fixed id 1002 and by its service class.
    assertEquals(1002, job.getId());
    assertEquals(ConsentNotificationJob.class.getName(), job.getService().getClassName());
    assertTrue(job.isPeriodic());
    // 2 × 60 × 60 × 1000 = 7,200,000 ms, which is a two-hour period.
    assertEquals(2 * 60 * 60 * 1000L, job.getIntervalMillis());
  }

  @Test
  public void retiredReminderIsNotScheduledAfterUpdate() {
    // commit writes synchronously, so the flag is stored before the receiver reads it.
    context.getSharedPreferences("firststart", 0).edit()
        .putBoolean("should_display_consent_notification", false).commit();
    // The receiver is called directly, so it runs at once and needs no looper idling.
    new ConsentNotificationReceiver().onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
    assertTrue(pending().isEmpty());
  }

  @Test
  public void jobPostsTheReminderThatOpensConsent() {
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.<String, Object>singletonMap("gdpr_existing_user", true));
    ConsentNotificationJob job = Robolectric.buildService(ConsentNotificationJob.class).create().get();
    assertTrue(job.onStartJob(null));
    // The consent version is stored before the looper is idled, so any work the job queued runs
    // with the value already set.
    SettingsStore.putValue(context, "consent_version", "1");
    org.robolectric.shadows.ShadowLooper.idleMainLooper();

    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    android.app.Notification posted = org.robolectric.Shadows.shadowOf(manager).getNotification(1122);
    assertEquals(context.getString(com.bramerel.filebrowser.filemanagers.R.string.Consent_Notification_Title),
        org.robolectric.Shadows.shadowOf(posted).getContentTitle());
    Intent opens = org.robolectric.Shadows.shadowOf(posted.contentIntent).getSavedIntent();
    assertEquals(com.bramerel.filebrowser.filemanagers.gui.activities.ConsentActivity.class.getName(),
        opens.getComponent().getClassName());
    // A nonzero show time shows that the job recorded when the reminder appeared.
    assertTrue(context.getSharedPreferences("firststart", 0).getLong("last_consent_notification_show_time", 0) > 0);
  }
}

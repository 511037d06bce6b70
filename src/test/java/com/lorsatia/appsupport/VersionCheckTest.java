/*
 * Checks that the version check sends the installed version and the device id, and that it stores
 * and announces only a version the server reports as newer. Preferences point the checker at a
 * local SupportServer. The check is scheduled as a job, and the job's id and extras are then
 * handed twice to a service built by hand, once with the same version and once with a newer one.
 * Each run works in the background, so the test waits on the job's finish or on the notification.
 */
package com.lorsatia.appsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.PersistableBundle;

import com.lorsatia.appsupport.server.SupportServer;
import com.lorsatia.appsupport.versionCheck.ClientVersionCheckService;

import java.lang.reflect.Constructor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.VersionChecker;

/** Version check: only a version newer than the installed one is stored and gives the update notification. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
  private final SupportServer server = new SupportServer();

  public VersionCheckTest() throws Exception {
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void onlyANewerVersionIsPromoted() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The checker reads its server host, protocol and port from this preferences file, which sends
    // it to the local server.
    SharedPreferences prefs = app.getSharedPreferences("app_version_preference", Context.MODE_PRIVATE);
    prefs.edit().putString("version_check_server", "127.0.0.1")
        .putString("version_check_server_protocol", "http")
        .putInt("version_check_server_port", server.port()).commit();

    VersionChecker.scheduleCheck(app, "123456789012345");
    // Scheduling only queues the job; it is read back so its id and extras can be passed to the
    // service by hand.
    JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
    NotificationManager notifications = app.getSystemService(NotificationManager.class);
    // The installed version (the manifest's 1.0) is sent along; the same version on the server is no news.
    server.latestVersion = "1.0";
    ClientVersionCheckService same = Robolectric.buildService(ClientVersionCheckService.class).create().get();
    // True from onStartJob means the work goes on off the main thread, so the finish is awaited.
    assertTrue(same.onStartJob(parameters(job.getId(), job.getExtras())));
    SupportTestUtil.waitFor(() -> shadowOf(same).getIsJobFinished());
    assertTrue(server.requests("/api/v1/version/check").get(0).query.contains("mdm_version=1.0"));
    // Same version as installed: nothing may be posted.
    assertEquals(0, shadowOf(notifications).getAllNotifications().size());

    server.latestVersion = "99.0";
    ClientVersionCheckService service = Robolectric.buildService(ClientVersionCheckService.class).create().get();
    assertTrue(service.onStartJob(parameters(job.getId(), job.getExtras())));
    // Polls until exactly the one update notification appears, or ten seconds pass.
    SupportTestUtil.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
    assertTrue(prefs.getBoolean("app_update_available", false));
    assertEquals("99.0", prefs.getString("last_promoted_version", ""));
    // The first recorded request, made by the earlier run, already carried the id given to
    // scheduleCheck.
    assertTrue(server.requests("/api/v1/version/check").get(0).query.contains("guid=123456789012345"));
    assertEquals(1, shadowOf(notifications).getAllNotifications().size());
  }

  /** JobParameters has no public constructor: the id and extras go into the hidden one. */
  private static JobParameters parameters(int id, PersistableBundle extras) throws Exception {
    // Takes the constructor with the most parameters; with a tie, the first one listed stays,
    // because the comparison is strict.
    Constructor<?> constructor = JobParameters.class.getDeclaredConstructors()[0];
    for (Constructor<?> candidate : JobParameters.class.getDeclaredConstructors()) {
      if (candidate.getParameterCount() > constructor.getParameterCount()) {
        constructor = candidate;
      }
    }
    Class<?>[] types = constructor.getParameterTypes();
    Object[] args = new Object[types.length];
    // Every int parameter gets the id, every boolean false and every PersistableBundle the extras;
    // other types stay null. A constructor taking (int, PersistableBundle, IBinder, boolean) would
    // get (id, extras, null, false).
    for (int i = 0; i < types.length; i++) {
      if (types[i] == int.class) {
        args[i] = id;
      } else if (types[i] == boolean.class) {
        args[i] = false;
      } else if (types[i] == PersistableBundle.class) {
        args[i] = extras;
      }
    }
    constructor.setAccessible(true);
    return (JobParameters) constructor.newInstance(args);
  }
}

/*
 * A Robolectric test walks one data export from request to being seen, with a local SupportServer
 * as the backend whose exportState field the test reads and sets. The server's URL reaches
 * ExportDataSource through a system property. Pressing the positive button stores an export id and
 * enqueues unique work for the status check. The push receiver's ready broadcast then marks the
 * export ready and posts one notification, and restarting the activity must show
 * DataExportReadyFragment and mark the export seen.
 */
package com.lorsatia.appsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.lorsatia.appsupport.dataexport.DataExportActivity;
import com.lorsatia.appsupport.dataexport.ready.DummyPushReceiver;
import com.lorsatia.appsupport.server.SupportServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.DataExportReadyFragment;
import unnamed.ExportDataSource;
import unnamed.ExportStore;

/** Data export: requested, tracked, marked ready by the push receiver and shown as ready. */
@RunWith(RobolectricTestRunner.class)
public class DataExportTest {
  /**
   * A new server per test instance; tearDown stops it and clears the property so later tests do
   * not reach a stopped server.
   */
  private final SupportServer server = new SupportServer();

  public DataExportTest() throws Exception {
  }

  @After
  public void tearDown() {
    server.stop();
    System.clearProperty(ExportDataSource.BASE_URL_PROPERTY);
  }

  @Test
  public void exportIsRequestedTrackedAndShownReady() throws Exception {
    // Set before the activity is built, so the data source picks up the local server's URL.
    System.setProperty(ExportDataSource.BASE_URL_PROPERTY, server.url());
    Application app = RuntimeEnvironment.getApplication();
    ActivityController<DataExportActivity> controller = Robolectric.buildActivity(DataExportActivity.class).setup();
    SupportTestUtil.waitFor(() -> true);

    controller.get().findViewById(R.id.positive_button).performClick();
    SupportTestUtil.waitFor(() -> ExportStore.Companion.getInstance(app).latestExportId() != null);
    assertEquals(1, server.exportState);
    // The application initialises WorkManager on its first use: the status check is enqueued.
    assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app)
        .getWorkInfosForUniqueWork("export_status_check").get().get(0).getState());
    // The id stored by the request, used below to load the same export after the broadcast and
    // after the restart.
    long id = ExportStore.Companion.getInstance(app).latestExportId();

    // Set before the broadcast, so while the receiver runs the server already reports state 2.
    server.exportState = 2;
    new DummyPushReceiver().onReceive(app, new Intent("com.lorsatia.appsupport.dataexport.ACTION_STATUS")
        .putExtra("com.lorsatia.appsupport.dataexport.EXTRA_READY", true));
    assertTrue(ExportStore.Companion.getInstance(app).loadExport(id).isReady());
    assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());

    // A full stop and start cycle; only after it must the container hold DataExportReadyFragment,
    // with the export then marked seen.
    controller.pause().stop().start().resume();
    SupportTestUtil.waitFor(() -> controller.get().getSupportFragmentManager()
        .findFragmentById(R.id.fragment_container) instanceof DataExportReadyFragment);
    assertTrue(controller.get().getSupportFragmentManager()
        .findFragmentById(R.id.fragment_container) instanceof DataExportReadyFragment);
    assertTrue(ExportStore.Companion.getInstance(app).loadExport(id).isSeen());
  }
}

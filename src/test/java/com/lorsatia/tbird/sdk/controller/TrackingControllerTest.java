package com.lorsatia.tbird.sdk.controller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppVersionCache;
import unnamed.ConsentData;
import unnamed.DataUsageEngineTest;
import unnamed.DeviceIdentity;
import unnamed.TrackingService;

/**
 * Job 1: the consent given through DeviceIdentity (which ASTRO starts) reaches the controller,
 * which starts TrackingService; taking it back stops the service. While it runs, a package
 * installed reaches the engine, which stores the new app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DataUsageEngineTest.TetheringShadow.class)
public class TrackingControllerTest {

  private final Context context = RuntimeEnvironment.getApplication();

  @After
  public void tearDown() {
    c.d(context);
  }

  @Test
  public void consentStartsAndWithdrawalStopsTracking() {
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(TrackingService.getInstance().isRunning());

    DeviceIdentity.updateConsent(context, consent(2), null);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(TrackingService.getInstance().isRunning());
    assertTrue(c.isRunning());
    assertTrue(packageInstalledReachesTheEngine());

    DeviceIdentity.updateConsent(context, consent(1), null);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(TrackingService.getInstance().isRunning());
  }

  /** Installs a package and tells the app as the system would; true once the engine stored the new app. */
  private boolean packageInstalledReachesTheEngine() {
    PackageInfo added = new PackageInfo();
    added.packageName = "com.example.added";
    added.applicationInfo = new ApplicationInfo();
    added.applicationInfo.packageName = added.packageName;
    shadowOf(context.getPackageManager()).installPackage(added);
    context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.added")));
    shadowOf(Looper.getMainLooper()).idle();
    Handler engine = ReflectionHelpers.getField(AppVersionCache.getInstance(), "handler");
    shadowOf(engine.getLooper()).idle();
    SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("mdm.db").getPath(), null,
        SQLiteDatabase.OPEN_READONLY);
    try (Cursor cursor = db.rawQuery("SELECT id FROM app WHERE package_name = ?", new String[] {added.packageName})) {
      return cursor.moveToFirst();
    } finally {
      db.close();
    }
  }

  private static ConsentData consent(int value) {
    ConsentData data = new ConsentData();
    data.setAppConsent(value);
    data.setIntelligenceConsent(value);
    return data;
  }
}

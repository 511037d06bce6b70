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
 * installed or updated reaches the engine, which stores the new app or version.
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

  /**
   * Installs a package, updates it as Android does (removed, added and replaced, back to back), then installs
   * another; true once the engine stored the new version and the second app.
   */
  private boolean packageInstalledReachesTheEngine() {
    Handler engine = ReflectionHelpers.getField(AppVersionCache.getInstance(), "handler");
    install("com.example.added", "1.0", Intent.ACTION_PACKAGE_ADDED);
    shadowOf(engine.getLooper()).pause();
    install("com.example.added", "2.0", Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_ADDED,
        Intent.ACTION_PACKAGE_REPLACED);
    shadowOf(engine.getLooper()).unPause();
    shadowOf(engine.getLooper()).idle();
    install("com.example.second", "1.0", Intent.ACTION_PACKAGE_ADDED);
    shadowOf(engine.getLooper()).idle();
    SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("mdm.db").getPath(), null,
        SQLiteDatabase.OPEN_READONLY);
    try (Cursor updated = db.rawQuery("SELECT v.id FROM app_version v JOIN app a ON v.app_id = a.id"
            + " WHERE a.package_name = ? AND v.version_string = ?", new String[] {"com.example.added", "2.0"});
        Cursor second = db.rawQuery("SELECT id FROM app WHERE package_name = ?", new String[] {"com.example.second"})) {
      return updated.moveToFirst() && second.moveToFirst();
    } finally {
      db.close();
    }
  }

  /** Puts the package in place and sends the broadcasts for it; those of an update say it is replacing. */
  private void install(String packageName, String versionName, String... actions) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.versionName = versionName;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = packageName;
    shadowOf(context.getPackageManager()).installPackage(info);
    for (String action : actions) {
      context.sendBroadcast(new Intent(action, Uri.parse("package:" + packageName))
          .putExtra(Intent.EXTRA_REPLACING, actions.length > 1));
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static ConsentData consent(int value) {
    ConsentData data = new ConsentData();
    data.setAppConsent(value);
    data.setIntelligenceConsent(value);
    return data;
  }
}

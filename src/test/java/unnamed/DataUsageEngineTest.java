package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.lorsatia.tbird.sdk.controller.c;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 2: the consent starts the engine, which books the Wi-Fi traffic that the network stats
 * report for another app into mdm.db, per app and day, once the first run has set the baseline,
 * when a network change reaches it through its broadcast receiver. Robolectric 4.18.1 has no
 * network stats service nor shadow for it, so the test registers one whose shadows below serve
 * this run's buckets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DataUsageEngineTest.StatsManagerShadow.class, DataUsageEngineTest.StatsShadow.class,
    DataUsageEngineTest.TetheringShadow.class})
public class DataUsageEngineTest {

  static final int UID = 10222;
  static volatile long rx;
  static volatile long tx;

  private final Application context = RuntimeEnvironment.getApplication();

  @After
  public void tearDown() {
    c.d(context);
  }

  @Test
  public void booksPerAppWifiTrafficIntoTheDatabase() throws Exception {
    shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
    shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(),
        AppOpsManager.MODE_ALLOWED);
    PackageInfo other = new PackageInfo();
    other.packageName = "com.example.other";
    other.applicationInfo = new ApplicationInfo();
    other.applicationInfo.packageName = other.packageName;
    other.applicationInfo.uid = UID;
    shadowOf(context.getPackageManager()).installPackage(other);
    ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
    shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
    shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
    ShadowContextImpl base = Shadow.extract(context.getBaseContext());
    base.setSystemService(Context.NETWORK_STATS_SERVICE, Shadow.newInstanceOf(NetworkStatsManager.class));
    rx = 0;
    tx = 0;

    ConsentData consent = new ConsentData();
    consent.setAppConsent(2);
    consent.setIntelligenceConsent(2);
    DeviceIdentity.updateConsent(context, consent, null);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(TrackingService.getInstance().isRunning());
    StatsLookup lookup = TrackingService.getInstance().getContextProvider().getStatsLookup();
    for (int i = 0; i < 100 && lookup.getString("engine_start_time", null) == null; i++) {
      Thread.sleep(100);
    }
    // Two network changes and a debug update: the day's rows add up to the day's traffic.
    rx = 3000;
    tx = 1500;
    broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    assertEquals(3000L, bookedBytes()[0]);
    rx = 3500;
    tx = 1750;
    broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    broadcast(new Intent("com.lorsatia.tbird.DEBUG_COMMANDS").putExtra("command", "update"));
    assertEquals(3500L, bookedBytes()[0]);
    assertEquals(1750L, bookedBytes()[1]);
  }

  /** Sends the broadcast as the system would and waits until the engine has handled it. */
  private void broadcast(Intent intent) {
    context.sendBroadcast(intent);
    shadowOf(Looper.getMainLooper()).idle();
    Handler engine = ReflectionHelpers.getField(DataUsageEngine.getInstance(), "handler");
    shadowOf(engine.getLooper()).idle();
  }

  /** Sums of the other app's usage rows. */
  private long[] bookedBytes() {
    SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("mdm.db").getPath(), null,
        SQLiteDatabase.OPEN_READONLY);
    try (Cursor cursor = db.rawQuery("SELECT SUM(u.rx_bytes), SUM(u.tx_bytes) FROM usage u JOIN app_version v"
        + " ON u.app_version_id = v.id JOIN app a ON v.app_id = a.id WHERE a.package_name = ?",
        new String[] {"com.example.other"})) {
      cursor.moveToFirst();
      return new long[] {cursor.getLong(0), cursor.getLong(1)};
    } finally {
      db.close();
    }
  }

  /** Wi-Fi summaries hold a bucket of the other app for today. */
  @Implements(NetworkStatsManager.class)
  public static class StatsManagerShadow {
    @Implementation
    protected NetworkStats querySummary(int networkType, String subscriberId, long start, long end) {
      NetworkStats stats = Shadow.newInstanceOf(NetworkStats.class);
      long now = System.currentTimeMillis();
      if (networkType == ConnectivityManager.TYPE_WIFI && start <= now && now < end) {
        // A second app's steady traffic lets the engine choose these stats before the other app has any.
        for (long[] values : new long[][] {{UID + 1, 100, 100}, {UID, rx, tx}}) {
          NetworkStats.Bucket bucket = new NetworkStats.Bucket();
          ReflectionHelpers.setField(bucket, "mUid", (int) values[0]);
          ReflectionHelpers.setField(bucket, "mRxBytes", values[1]);
          ReflectionHelpers.setField(bucket, "mTxBytes", values[2]);
          ((StatsShadow) Shadow.extract(stats)).buckets.add(bucket);
        }
      }
      return stats;
    }
  }

  @Implements(NetworkStats.class)
  public static class StatsShadow {
    final List<NetworkStats.Bucket> buckets = new ArrayList<>();

    @Implementation
    protected boolean hasNextBucket() {
      return !buckets.isEmpty();
    }

    @Implementation
    protected boolean getNextBucket(NetworkStats.Bucket out) {
      NetworkStats.Bucket next = buckets.remove(0);
      for (String field : new String[] {"mUid", "mRxBytes", "mTxBytes"}) {
        ReflectionHelpers.setField(out, field, ReflectionHelpers.getField(next, field));
      }
      return true;
    }

    @Implementation
    protected void close() {
    }
  }

  /** Robolectric runs no tethering service; its TetheringManager would wait for one forever. */
  @Implements(className = "android.net.TetheringManager", isInAndroidSdk = false)
  public static class TetheringShadow {
    @Implementation
    protected String[] getTetheredIfaces() {
      return new String[0];
    }
  }
}

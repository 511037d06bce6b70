/*
 * Checks that StatsLookup writes typed columns into mdm.db, creates the indexes, and that both a
 * backup and a copy of the database keep the rows. One plan config and one usage row are written
 * through the lookup, read back with raw SQL, and a key-value row is then looked for in the copied
 * file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.lorsatia.tbird.core.engine.persistentStore.entities.PlanConfig;
import com.lorsatia.tbird.core.engine.persistentStore.entities.UsageEntity;
import com.lorsatia.tbird.core.engine.persistentStore.entities.UsageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;

/**
 * Job 3: mdm.db as the SDK's store creates it: typed columns are written, every index is made
 * (also those after the missing wifi_network table), and the backup and the copy hold the rows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseHelperTest {

  private final Application context = RuntimeEnvironment.getApplication();

  @Test
  public void storesTypedColumnsAndCopiesTheDatabase() {
    StatsLookup lookup = new StatsLookup(context);
    PlanConfig plan = lookup.getPlanConfig("Wifi", true);
    // Asking twice for the same name and flag must return the stored plan, not add another one.
    assertEquals(plan.getId(), lookup.getPlanConfig("Wifi", true).getId());
    UsageEntity usage = new UsageEntity();
    usage.setUsageType(UsageType.Data);
    // 86400000 ms is one day after the epoch; the timestamp column must keep exactly this
    // millisecond count.
    usage.setDate(new Date(86400000L));
    usage.setRxBytes(7);
    usage.setPlanConfig(plan);
    lookup.addEntity(usage);
    lookup.putString("probe", "1");

    SQLiteDatabase db = lookup.getHelper().getReadableDatabase();
    try (Cursor cursor = db.rawQuery("SELECT usage_category, timestamp, rx_bytes, plan_config_id FROM usage WHERE id = ?",
        new String[] {String.valueOf(usage.getId())})) {
      assertTrue(cursor.moveToFirst());
      // The usage type is stored by its enum name as text.
      assertEquals("Data", cursor.getString(0));
      assertEquals(86400000L, cursor.getLong(1));
      assertEquals(7L, cursor.getLong(2));
      assertEquals(plan.getId(), cursor.getInt(3));
    }
    try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'index' AND name IN"
        + " ('usage_index', 'usagestat_index', 'persistent_context_key_index')", null)) {
      // All three named indexes must exist, also those created after the wifi_network table.
      assertEquals(3, cursor.getCount());
    }

    assertTrue(lookup.getHelper().backupDatabase(context, "mdm-backup.db"));
    // The backup lands under mdm/backup on external storage and must not be empty.
    assertTrue(new File(Environment.getExternalStorageDirectory(), "mdm/backup/mdm-backup.db").length() > 0);
    AppDatabaseHelper.copyDatabaseFile(context, "mdm.db", "mdm-copy.db", false);
    SQLiteDatabase copy = SQLiteDatabase.openDatabase(context.getDatabasePath("mdm-copy.db").getPath(), null,
        SQLiteDatabase.OPEN_READONLY);
    // The copy is opened read-only from the app's databases folder; the probe row written before
    // the copy must be in it.
    try (Cursor cursor = copy.rawQuery("SELECT value FROM persistent_context WHERE key = ?", new String[] {"probe"})) {
      assertTrue(cursor.moveToFirst());
      assertEquals("1", cursor.getString(0));
    } finally {
      copy.close();
    }
  }
}

/*
 * Opens and maintains the app's SQLite database through SQLiteOpenHelper, with write-ahead logging
 * turned on where the platform supports it. When the file is new, onCreate builds the entity
 * tables, then their indexes, then the vw_aie view, taking each table's schema from a lazily built
 * EntityTable. onUpgrade passes the version gap to the PackageMatcher migrations. openReadable and
 * openWritable wrap the platform handle in a RetryingDatabase and keep trying while the file is
 * locked. Static file helpers resolve paths under the package's databases folder and back up, copy
 * or delete the main file together with its -wal companion, and also -shm when deleting.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;

import com.bramerel.filebrowser.filemanagers.util.FileUtils;

import com.lorsatia.tbird.core.engine.persistentStore.entities.App;
import com.lorsatia.tbird.core.engine.persistentStore.entities.AppInstallationEvent;
import com.lorsatia.tbird.core.engine.persistentStore.entities.AppVersion;
import com.lorsatia.tbird.core.engine.persistentStore.entities.Location;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileNetwork;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileSubscriber;
import com.lorsatia.tbird.core.engine.persistentStore.entities.PersistentContext;
import com.lorsatia.tbird.core.engine.persistentStore.entities.PlanConfig;
import com.lorsatia.tbird.core.engine.persistentStore.entities.ReporterCheckIn;
import com.lorsatia.tbird.core.engine.persistentStore.entities.ScreenSession;
import com.lorsatia.tbird.core.engine.persistentStore.entities.Subscription;
import com.lorsatia.tbird.core.engine.persistentStore.entities.UsageEntity;
import com.lorsatia.tbird.core.engine.persistentStore.entities.UsageStat;

import java.io.File;

public class AppDatabaseHelper extends SQLiteOpenHelper {
    /**
     * The left joins keep every installation event even when its app_version or app row is
     * missing; those columns are then null. The id columns are aliased (aie_id, av_id, a_id)
     * because all three tables have one. Rows come newest timestamp first, then higher event id,
     * then package name.
     */
    public static String createAieViewSql = "create view if not exists vw_aie as select aie.id as aie_id, aie.app_version_id, aie.event_type, aie.plan_config_id, aie.timestamp, av.id as av_id, av.app_id, av.installer_localized_display_name, av.installer_package, av.locale, av.localized_display_name, av.market_type, av.version_string, a.id as a_id, a.display_name, a.is_launcher, a.package_name, a.uid from app_installation_event aie left join app_version av on aie.app_version_id = av.id left join app a on av.app_id = a.id order by aie.timestamp desc, aie.id desc, a.package_name asc;";
    /**
     * Kept for onUpgrade, which passes it to the migrations.
     */
    private Context context = null;
    /**
     * The file name given to the constructor; getDatabaseFile resolves it to a full path.
     */
    private String databaseName;
    /**
     * Schema holders, each null until its accessor builds it and then reused for the rest of this
     * helper's life.
     */
    private EntityTable<App> appTable = null;
    private EntityTable<AppVersion> appVersionTable = null;
    private EntityTable<UsageEntity> usageTable = null;
    private EntityTable<PersistentContext> persistentContextTable = null;
    private EntityTable<MobileNetwork> mobileNetworkTable = null;
    private EntityTable<MobileSubscriber> mobileSubscriberTable = null;
    private EntityTable<PlanConfig> planConfigTable = null;
    private EntityTable<UsageStat> usageStatTable = null;
    private EntityTable<Subscription> subscriptionTable = null;
    private EntityTable<ScreenSession> screenSessionTable = null;
    private EntityTable<ReporterCheckIn> reporterCheckInTable = null;
    private EntityTable<AppInstallationEvent> appInstallationEventTable = null;
    private EntityTable<Location> locationTable = null;

    public AppDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);

        new Registry<>();

        // Write-ahead logging needs API 16 (JELLY_BEAN). With it on, SQLite keeps -wal and -shm
        // files beside the database, so the backup, copy and delete helpers handle those names.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setWriteAheadLoggingEnabled(true);
        }

        this.context = context;
        this.databaseName = name;
    }

    /**
     * Builds <dataDir>/databases/<fileName> from this app's own package info. If the package
     * lookup throws, the result is null.
     */
    private static File databaseFileFor(Context context, String fileName) {
        String packageName = context.getPackageName();

        File file = null;

        try {
            String path = String.format("%s/databases/%s", new Object[] { context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.dataDir, fileName });
            file = new File(path);
        } catch (Exception e) {
            // package info unavailable, no file
        }

        return file;
    }

    /**
     * Path of this helper's own database file. The lookup uses the context passed in, not the
     * stored one.
     */
    public File getDatabaseFile(Context context) {
        return databaseFileFor(context, this.databaseName);
    }

    /**
     * Created on the first call and reused by later calls; createTables goes through these
     * accessors to get each table's SQL.
     */
    EntityTable<AppVersion> appVersionTable() {
        if (this.appVersionTable == null) {
            this.appVersionTable = new EntityTable<AppVersion>(AppVersion.class);
        }

        return this.appVersionTable;
    }

    EntityTable<Location> locationTable() {
        if (this.locationTable == null) {
            this.locationTable = new EntityTable<Location>(Location.class);
        }

        return this.locationTable;
    }

    EntityTable<MobileNetwork> mobileNetworkTable() {
        if (this.mobileNetworkTable == null) {
            this.mobileNetworkTable = new EntityTable<MobileNetwork>(MobileNetwork.class);
        }

        return this.mobileNetworkTable;
    }

    EntityTable<MobileSubscriber> mobileSubscriberTable() {
        if (this.mobileSubscriberTable == null) {
            this.mobileSubscriberTable = new EntityTable<MobileSubscriber>(MobileSubscriber.class);
        }

        return this.mobileSubscriberTable;
    }

    EntityTable<PersistentContext> persistentContextTable() {
        if (this.persistentContextTable == null) {
            this.persistentContextTable = new EntityTable<PersistentContext>(PersistentContext.class);
        }

        return this.persistentContextTable;
    }

    EntityTable<PlanConfig> planConfigTable() {
        if (this.planConfigTable == null) {
            this.planConfigTable = new EntityTable<PlanConfig>(PlanConfig.class);
        }

        return this.planConfigTable;
    }

    /**
     * Returns only once getReadableDatabase succeeds. Only SQLiteDatabaseLockedException is
     * caught, with no attempt limit and no pause between tries; any other exception leaves the
     * method. The attempt counter is used only in the formatted message.
     */
    public SqlDatabase openReadable() {
        int attempt = 0;

        // Retry until the database is no longer locked
        while (true) {
            try {
                SQLiteDatabase database = this.getReadableDatabase();
                return new RetryingDatabase(database);
            } catch (SQLiteDatabaseLockedException e) {
                ++attempt;
                StringFormatter.format("getReadableDatabase() - SQLiteDatabaseLockedException (attempt %d): %s", new Object[] { Integer.valueOf(attempt), e.getMessage() });
            }
        }
    }

    EntityTable<ReporterCheckIn> reporterCheckInTable() {
        if (this.reporterCheckInTable == null) {
            this.reporterCheckInTable = new EntityTable<ReporterCheckIn>(ReporterCheckIn.class);
        }

        return this.reporterCheckInTable;
    }

    EntityTable<ScreenSession> screenSessionTable() {
        if (this.screenSessionTable == null) {
            this.screenSessionTable = new EntityTable<ScreenSession>(ScreenSession.class);
        }

        return this.screenSessionTable;
    }

    EntityTable<UsageEntity> usageTable() {
        if (this.usageTable == null) {
            this.usageTable = new EntityTable<UsageEntity>(UsageEntity.class);
        }

        return this.usageTable;
    }

    EntityTable<UsageStat> usageStatTable() {
        if (this.usageStatTable == null) {
            this.usageStatTable = new EntityTable<UsageStat>(UsageStat.class);
        }

        return this.usageStatTable;
    }

    EntityTable<Subscription> subscriptionTable() {
        if (this.subscriptionTable == null) {
            this.subscriptionTable = new EntityTable<Subscription>(Subscription.class);
        }

        return this.subscriptionTable;
    }

    /**
     * The same loop as openReadable, but for getWritableDatabase, which can also create or upgrade
     * the file and so trigger onCreate or onUpgrade.
     */
    public SqlDatabase openWritable() {
        int attempt = 0;

        // Retry until the database is no longer locked
        while (true) {
            try {
                SQLiteDatabase database = this.getWritableDatabase();
                return new RetryingDatabase(database);
            } catch (SQLiteDatabaseLockedException e) {
                ++attempt;
                StringFormatter.format("getWritableDatabase() - SQLiteDatabaseLockedException (attempt %d): %s", new Object[] { Integer.valueOf(attempt), e.getMessage() });
            }
        }
    }

    /**
     * Called by SQLiteOpenHelper when the database file is new. The order matters: tables first,
     * then the indexes on them, then the view that joins app_installation_event, app_version and
     * app. Passing true also creates persistent_context.
     */
    public void onCreate(SQLiteDatabase db) {
        RetryingDatabase rdb = new RetryingDatabase(db);
        this.createTables(rdb, true);
        this.createIndexes(rdb);
        this.createAieView(rdb);
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction when the stored version is lower than the
     * requested one. The old and new version numbers go to the migration runner together with the
     * stored context.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            if (newVersion >= oldVersion) {
                final PackageMatcher migrations = PackageMatcher.getInstance();
                migrations.runMigrations(this.context, new RetryingDatabase(db), oldVersion, newVersion);
            }
        } catch (Exception e) {
            // a failed migration aborts the upgrade so the version is not recorded
            throw new RuntimeException(e);
        }
    }

    /**
     * A TRUNCATE checkpoint moves the WAL pages into the main file and empties the -wal file, so
     * the copy of the main file holds the committed data. Any -wal file still present is copied as
     * <backupName>-wal into mdm/backup on external storage. The return value covers only the copy
     * of the main file.
     */
    public boolean backupDatabase(Context context, String backupName) {
        this.openWritable().queryColumns("PRAGMA wal_checkpoint(TRUNCATE)", null);
        File backupDir = new File(Environment.getExternalStorageDirectory() + "/mdm/backup");
        backupDir.mkdirs();
        File backupPath = new File(backupDir, backupName);
        File databasePath = this.getDatabaseFile(context);
        File journalPath = new File(this.getDatabaseFile(context).getPath() + "-wal");
        if (journalPath.exists()) {
            FileUtils.copyFile(journalPath, new File(backupDir, backupName + "-wal"));
        }

        boolean success = FileUtils.copyFile(databasePath, backupPath);
        return success;
    }

    /**
     * The view statement uses IF NOT EXISTS, so running it on a database that already has vw_aie
     * changes nothing.
     */
    public void createAieView(SqlDatabase db) {
        try {
            db.execSql(createAieViewSql);
        } catch (Exception e) {
            // view creation failures are ignored
        }

    }

    /**
     * Removes the fixed name mdm.db and its -wal and -shm files, whatever name this helper was
     * built with. It is static, so no open helper is needed, and the delete results are not
     * checked.
     */
    static void deleteDatabaseFiles(Context context) {
        File mainDb = databaseFileFor(context, "mdm.db");
        File walFile = databaseFileFor(context, "mdm.db-wal");
        File shmFile = databaseFileFor(context, "mdm.db-shm");
        if (mainDb.exists()) {
            mainDb.delete();
        }

        if (walFile.exists()) {
            walFile.delete();
        }

        if (shmFile.exists()) {
            shmFile.delete();
        }

    }

    /**
     * All statements share one try. The first one that throws, for example because the index
     * already exists (there is no IF NOT EXISTS), skips the rest. The wifi_network table is never
     * created, so its UNIQUE index runs in a try of its own. The UNIQUE indexes reject duplicate
     * hashed_imsi values and duplicate (bssid, ssid) pairs.
     */
    public void createIndexes(SqlDatabase db) {
        try {
            // With this column order, SQLite can use the index for lookups on plan_config_id
            // alone, on plan_config_id with usage_category, or on all three.
            db.execSql("CREATE INDEX `usage_index` ON `usage` ( `plan_config_id`, `usage_category`, `timestamp` )");
            db.execSql("CREATE UNIQUE INDEX `mobile_subscriber_index` ON `mobile_subscriber` ( `hashed_imsi` )");
            try { db.execSql("CREATE UNIQUE INDEX `wifi_network_unique_index` ON `wifi_network` ( `bssid`, `ssid` )"); } catch (Exception e) { /* no wifi_network table */ }
            db.execSql("CREATE INDEX `usagestat_index` ON `usage_stat` ( `plan_config_id`, `app_version_id` )");
            db.execSql("CREATE INDEX `persistent_context_key_index` ON `persistent_context` ( `key` )");
        } catch (Exception e) {
            // index creation failures are ignored
        }

    }

    EntityTable<App> appTable() {
        if (this.appTable == null) {
            this.appTable = new EntityTable<App>(App.class);
        }

        return this.appTable;
    }

    /**
     * Copies sourceName to targetName within this app's databases folder, together with its -wal
     * file. Nothing is copied when the source is missing or the target already exists, so an
     * existing target is left as it is. For example, if the source and its -wal exist but the -wal
     * copy fails, the result is false and the source stays.
     */
    public static void copyDatabaseFile(Context context, String sourceName, String targetName, boolean deleteSource) {
        File sourceFile = databaseFileFor(context, sourceName);
        File targetFile = databaseFileFor(context, targetName);
        File sourceFileWal = databaseFileFor(context, sourceName + "-wal");
        File targetFileWal = databaseFileFor(context, targetName + "-wal");
        // Only copy when the source exists and the target does not yet exist
        boolean copiedDatabaseAndJournalFile = sourceFile != null && sourceFile.exists();
        if (targetFile != null && targetFile.exists()) {
            copiedDatabaseAndJournalFile = false;
        }

        if (copiedDatabaseAndJournalFile) {
            copiedDatabaseAndJournalFile = FileUtils.copyFile(sourceFile, targetFile);
            // When a source "-wal" file exists, both copies must succeed.
            if (sourceFileWal.exists()) {
                copiedDatabaseAndJournalFile = FileUtils.copyFile(sourceFileWal, targetFileWal) && copiedDatabaseAndJournalFile;
            }
        }

        // The source is removed only after every copy it needed succeeded. A file that can't be
        // deleted now is marked with deleteOnExit, which acts when the VM exits normally.
        if (copiedDatabaseAndJournalFile && deleteSource) {
            if (!sourceFile.delete()) {
                sourceFile.deleteOnExit();
            }

            if (sourceFileWal.exists() && !sourceFileWal.delete()) {
                sourceFileWal.deleteOnExit();
            }
        }

    }

    /**
     * All statements share one try, so the first one that throws skips every table after it.
     * onCreate passes true; with false, persistent_context is left out.
     */
    public void createTables(SqlDatabase db, boolean includeContext) {
        try {
            db.execSql(this.mobileNetworkTable().createTableSql());
            db.execSql(this.mobileSubscriberTable().createTableSql());
            db.execSql(this.planConfigTable().createTableSql());
            db.execSql(this.appTable().createTableSql());
            db.execSql(this.appVersionTable().createTableSql());
            db.execSql(this.usageTable().createTableSql());
            db.execSql(this.subscriptionTable().createTableSql());
            db.execSql(this.screenSessionTable().createTableSql());
            db.execSql(this.reporterCheckInTable().createTableSql());
            db.execSql(this.usageStatTable().createTableSql());
            db.execSql(this.appInstallationEventTable().createTableSql());
            db.execSql(this.locationTable().createTableSql());
            if (includeContext) {
                db.execSql(this.persistentContextTable().createTableSql());
            }
        } catch (Exception e) {
            // table creation failures are ignored
        }

    }

    EntityTable<AppInstallationEvent> appInstallationEventTable() {
        if (this.appInstallationEventTable == null) {
            this.appInstallationEventTable = new EntityTable<AppInstallationEvent>(AppInstallationEvent.class);
        }

        return this.appInstallationEventTable;
    }
}

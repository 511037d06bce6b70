/*
 * Keeps settings and entity rows in one SQLite database reached through AppDatabaseHelper, where
 * each entity kind has an EntityTable that turns objects into ContentValues and fills objects from
 * cursor rows. Every method takes the writable database from db() when it runs. Links between rows
 * are written as the getId() of the referenced object, so a referenced entity must be inserted
 * first, and an id of 0 means not inserted yet. Lookup-or-create methods query by their natural
 * key and, on a miss, insert and write the new row id back into the object.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorsatia.tbird.core.engine.persistentStore.entities.App;
import com.lorsatia.tbird.core.engine.persistentStore.entities.AppVersion;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileNetwork;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileSubscriber;
import com.lorsatia.tbird.core.engine.persistentStore.entities.PersistentContext;
import com.lorsatia.tbird.core.engine.persistentStore.entities.PlanConfig;
import com.lorsatia.tbird.core.engine.persistentStore.entities.UsageEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's store in mdm.db: settings as strings in persistent_context, and the entity rows.
 * Foreign columns are written here, from the ids of the referenced rows.
 */
public class StatsLookup {

    private static final String KEY_ATTRIBUTION_TYPE = "attribution_type";
    private static final String KEY_ATTRIBUTION_ID = "attribution_id";

    private final AppDatabaseHelper helper;

    public StatsLookup(Context context) {
        // The helper is built for mdm.db with PackageMatcher's schema version.
        helper = new AppDatabaseHelper(context, "mdm.db", PackageMatcher.DATABASE_VERSION);
    }

    public AppDatabaseHelper getHelper() {
        return helper;
    }

    private SqlDatabase db() {
        return helper.openWritable();
    }

    // ---- settings ----

    public String getString(String key, String defaultValue) {
        EntityTable<PersistentContext> table = helper.persistentContextTable();
        // Only the first matching row is read; no row, or a NULL value, gives defaultValue.
        Cursor cursor = db().query2(table.getTableName(), new String[] {"value"}, "key = ?", new String[] {key}, null, null, null);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : defaultValue;
        } finally {
            cursor.close();
        }
    }

    public void putString(String key, String value) {
        ContentValues values = helper.persistentContextTable().toContentValues(new PersistentContext(key, value));
        // Update first and insert only when no row had that key, shown by an update count of 0;
        // both writes use the same mapped values.
        if (db().update2("persistent_context", values, "key = ?", new String[] {key}) == 0) {
            db().insert2("persistent_context", null, values);
        }
    }

    /** Values are stored as strings; one that does not parse gives the default. */
    public int getInt(String key, int defaultValue) {
        try {
            // The default goes in as a string so a missing key parses back to it: with the key
            // absent and default 5, getString gives "5", then 5.
            return Integer.parseInt(getString(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long getLong(String key, long defaultValue) {
        try {
            // Same round trip as getInt; a stored "12abc" fails to parse and yields the default.
            return Long.parseLong(getString(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public String getStoredAttributionType() {
        return getString(KEY_ATTRIBUTION_TYPE, null);
    }

    public void putAttribution(String attributionId, String attributionType) {
        // The id is written before the type, as two separate writes; this method opens no
        // transaction.
        putString(KEY_ATTRIBUTION_ID, attributionId);
        putString(KEY_ATTRIBUTION_TYPE, attributionType);
    }

    /**
     * Counts the event under "event_count_<name>"; the subscriber's events are counted again under
     * its hashed IMSI.
     */
    public void recordEvent(MobileSubscriber subscriber, String event) {
        // Read, add one, write back: the first event reads the default 0 and stores "1".
        putString("event_count_" + event, String.valueOf(getInt("event_count_" + event, 0) + 1));
        if (subscriber != null) {
            String key = "event_count_" + event + "_" + subscriber.getHashedImsi();
            putString(key, String.valueOf(getInt(key, 0) + 1));
        }
    }

    // ---- transactions ----

    public void beginTransaction() {
        // No method of this class calls these three, so grouping several writes into one
        // transaction is up to the caller.
        db().beginTransaction();
    }

    public void setTransactionSuccessful() {
        db().setTransactionSuccessful();
    }

    public void endTransaction() {
        db().endTransaction();
    }

    // ---- apps ----

    public List<App> getApps(Cancellable cancellable) throws EngineException {
        List<App> apps = new ArrayList<>();
        EntityTable<App> table = helper.appTable();
        try {
            Cursor cursor = db().query2("app", table.getColumnNames(), null, null, null, null, null);
            try {
                // The loop also stops once cancellable reports cancellation, and the apps read so
                // far are returned without an error.
                while (cursor.moveToNext() && !cancellable.isCancelled()) {
                    App app = new App();
                    table.readRow(app, cursor);
                    apps.add(app);
                }
            } finally {
                cursor.close();
            }
        } catch (RuntimeException e) {
            // Runtime failures of the query or of the row mapping are wrapped as the checked
            // EngineException.
            throw new EngineException("Could not read apps", e);
        }
        return apps;
    }

    /**
     * Every stored version, with its app row set.
     */
    public List<AppVersion> getAppVersions() {
        // Apps are loaded once into an id map so each version's app_id resolves without a query
        // per row.
        Map<Integer, App> apps = new HashMap<>();
        try {
            // A Cancellable that never cancels reads every app; EngineException is rethrown
            // unchecked because this method declares none.
            for (App app : getApps(() -> false)) {
                apps.put(app.getId(), app);
            }
        } catch (EngineException e) {
            throw new IllegalStateException("Could not read apps", e);
        }
        List<AppVersion> versions = new ArrayList<>();
        EntityTable<AppVersion> table = helper.appVersionTable();
        // A null projection selects every column, which includes the app_id read below.
        Cursor cursor = db().query2("app_version", null, null, null, null, null, null);
        try {
            int appIdColumn = cursor.getColumnIndex("app_id");
            while (cursor.moveToNext()) {
                AppVersion version = new AppVersion();
                table.readRow(version, cursor);
                version.setApp(apps.get(cursor.getInt(appIdColumn)));
                // A version whose app_id matches no loaded app is dropped rather than returned
                // with a null app.
                if (version.getApp() != null) {
                    versions.add(version);
                }
            }
        } finally {
            cursor.close();
        }
        return versions;
    }

    /** Inserts the app, or updates the row of its id. */
    public void saveApp(App app) {
        ContentValues values = helper.appTable().toContentValues(app);
        // An id of 0 means not inserted: the row id from insert2 is cast to int and stored back,
        // so the next save updates.
        if (app.getId() == 0) {
            app.setId((int) db().insert2("app", null, values));
        } else {
            db().update2("app", values, "id = ?", new String[] {String.valueOf(app.getId())});
        }
    }

    /** Inserts the version, or updates the row of its id; its app must be saved. */
    public void saveAppVersion(AppVersion version) {
        ContentValues values = helper.appVersionTable().toContentValues(version);
        // Put after the mapper's values so app_id comes from the app; getApp() must not be null.
        values.put("app_id", version.getApp().getId());
        if (version.getId() == 0) {
            version.setId((int) db().insert2("app_version", null, values));
        } else {
            db().update2("app_version", values, "id = ?", new String[] {String.valueOf(version.getId())});
        }
    }

    // ---- networks and plans ----

    /**
     * The stored plan of this mode and roaming flag; it is stored on first use.
     */
    public PlanConfig getPlanConfig(String planModeType, boolean roaming) {
        EntityTable<PlanConfig> table = helper.planConfigTable();
        // The roaming flag is bound as "1" or "0"; ordering by id makes the lowest-id row win if
        // several match.
        Cursor cursor = db().query2("plan_config", table.getColumnNames(), "plan_mode_type = ? AND is_roaming = ?",
                new String[] {planModeType, roaming ? "1" : "0"}, null, null, "id");
        try {
            if (cursor.moveToFirst()) {
                PlanConfig planConfig = new PlanConfig();
                table.readRow(planConfig, cursor);
                return planConfig;
            }
        } finally {
            cursor.close();
        }
        // On a miss the cursor is already closed; a row is inserted holding just the mode and the
        // roaming flag.
        PlanConfig planConfig = new PlanConfig();
        planConfig.setPlanModeType(planModeType);
        planConfig.setRoaming(roaming);
        planConfig.setId((int) db().insert2("plan_config", null, table.toContentValues(planConfig)));
        return planConfig;
    }

    public MobileNetwork findMobileNetwork(String mcc, String mnc) {
        // A missing code means no lookup and no row.
        if (mcc == null || mnc == null) {
            return null;
        }
        EntityTable<MobileNetwork> table = helper.mobileNetworkTable();
        Cursor cursor = db().query2("mobile_network", table.getColumnNames(), "mcc = ? AND mnc = ?", new String[] {mcc, mnc}, null, null, "id");
        try {
            if (cursor.moveToFirst()) {
                MobileNetwork network = new MobileNetwork();
                table.readRow(network, cursor);
                return network;
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /** The stored network of this mcc and mnc; it is stored on first use. */
    public MobileNetwork getOrAddMobileNetwork(String mcc, String mnc, String isoCountryCode) {
        MobileNetwork network = findMobileNetwork(mcc, mnc);
        // A row is inserted only when both codes are present; the country code is stored on
        // creation only, so an existing row keeps its old one.
        if (network == null && mcc != null && mnc != null) {
            network = new MobileNetwork();
            network.setMcc(mcc);
            network.setMnc(mnc);
            network.setIsoCountryCode(isoCountryCode);
            network.setId((int) db().insert2("mobile_network", null, helper.mobileNetworkTable().toContentValues(network)));
        }
        return network;
    }

    public MobileSubscriber findMobileSubscriber(String hashedImsi) {
        if (hashedImsi == null) {
            return null;
        }
        EntityTable<MobileSubscriber> table = helper.mobileSubscriberTable();
        Cursor cursor = db().query2("mobile_subscriber", table.getColumnNames(), "hashed_imsi = ?", new String[] {hashedImsi}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                MobileSubscriber subscriber = new MobileSubscriber();
                table.readRow(subscriber, cursor);
                return subscriber;
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /** The stored subscriber of this hashed IMSI ("-1" when unknown); it is stored on first use. */
    public MobileSubscriber getOrAddMobileSubscriber(String hashedImsi, MobileNetwork network) {
        // The lookup key is read back from a fresh entity's getter rather than taken from the
        // argument, so lookup and insert use the same value.
        MobileSubscriber subscriber = new MobileSubscriber();
        subscriber.setHashedImsi(hashedImsi);
        MobileSubscriber stored = findMobileSubscriber(subscriber.getHashedImsi());
        if (stored != null) {
            // An existing subscriber is returned as stored, and the network argument is then not
            // written.
            return stored;
        }
        subscriber.setMobileNetwork(network);
        ContentValues values = helper.mobileSubscriberTable().toContentValues(subscriber);
        // A given network must already have its id; a null network stores NULL.
        values.put("mobile_network_id", network == null ? null : network.getId());
        subscriber.setId((int) db().insert2("mobile_subscriber", null, values));
        return subscriber;
    }

    // ---- usage ----

    public void addEntity(UsageEntity entity) {
        // The new row id goes back into the entity so updateEntity can match it by id later.
        entity.setId((int) db().insert2("usage", null, usageValues(entity)));
    }

    public void updateEntity(UsageEntity entity) {
        db().update2("usage", usageValues(entity), "id = ?", new String[] {String.valueOf(entity.getId())});
    }

    private ContentValues usageValues(UsageEntity entity) {
        ContentValues values = helper.usageTable().toContentValues(entity);
        // Each link becomes the referenced object's id, or NULL when absent; the account fills
        // mobile_network_id and the profile fills mobile_subscriber_id.
        values.put("plan_config_id", entity.getPlanConfig() == null ? null : entity.getPlanConfig().getId());
        values.put("app_version_id", entity.getAppVersion() == null ? null : entity.getAppVersion().getId());
        values.put("mobile_network_id", entity.getAccount() == null ? null : entity.getAccount().getId());
        values.put("mobile_subscriber_id", entity.getProfile() == null ? null : entity.getProfile().getId());
        // Only the subscription link also treats an id of 0 as absent and stores NULL for it.
        values.put("subscription_id", entity.getSubscription() == null || entity.getSubscription().getId() == 0 ? null : entity.getSubscription().getId());
        return values;
    }
}

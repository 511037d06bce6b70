package unnamed;

import android.content.Context;

/**
 * Runs the schema migrations of mdm.db, one database version after the other.
 */
public class PackageMatcher {

    /** Version of the mdm.db schema that onCreate builds. */
    public static final int DATABASE_VERSION = 4;

    private static PackageMatcher instance;

    public static synchronized PackageMatcher getInstance() {
        if (instance == null) {
            instance = new PackageMatcher();
        }
        return instance;
    }

    /**
     * Version 2 adds the usage stats and install events, 3 the sdk_app table, 4 rebuilds the
     * install event view.
     */
    public void runMigrations(Context context, SqlDatabase db, int oldVersion, int newVersion) {
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            switch (version) {
                case 2:
                    UsageSchemaMigration.runMigration(context, db);
                    break;
                case 3:
                    SdkDatabaseSetup.createSdkSchema(context, db);
                    break;
                case 4:
                    DatabaseCleaner.clearTables(context, db);
                    break;
                default:
                    break;
            }
        }
    }
}

/*
 * Applies a fixed list of schema statements to the usage database inside one transaction. It adds
 * an installation event table, a backfill column on usage and an indexed usage stats table.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UsageSchemaMigration {
    public static void runMigration(final Context applicationContext, SqlDatabase database) {
        database.beginTransaction();
        try {
            // The statements run in list order. The index statement needs usage_stat, which is
            // created just before it.
            executeStatements(database);
            database.setTransactionSuccessful();
        } catch (final Exception ex) {
            // Rolled back by endTransaction below.
        } finally {
            // Any statement that throws stops the remaining ones, and the exception is swallowed,
            // so the caller gets no sign of the failure.
            database.endTransaction();
        }
    }

    private static void executeStatements(SqlDatabase database) {
        List<String> statements = getSchemaStatements();
        for (String sql : statements) {
            database.execSql(sql);
        }
    }

    public static List<String> getSchemaStatements() {
        List<String> statements = new ArrayList<>();
        statements.add("CREATE TABLE `app_installation_event` (`app_version_id` INTEGER NOT NULL, `event_type` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `plan_config_id` INTEGER NOT NULL, `timestamp` BIGINT NOT NULL);");
        // This statement expects an existing usage table and a database with no backfill_period
        // column yet.
        statements.add("ALTER TABLE `usage` ADD COLUMN `backfill_period` INTEGER;");
        statements.add("CREATE TABLE `usage_stat` (`app_version_id` INTEGER, `end_time` BIGINT, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `interval_type` INTEGER, `last_time_used` BIGINT, `plan_config_id` INTEGER, `start_time` BIGINT, `time_in_foreground` BIGINT, `last_event` INTEGER, `launch_count` INTEGER);");
        statements.add("CREATE INDEX `usagestat_index` ON `usage_stat` ( `plan_config_id`, `app_version_id` )");
        return statements;
    }
}

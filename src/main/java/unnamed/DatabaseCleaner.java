package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DatabaseCleaner {

    /**
     * The caller must already hold an open transaction. This marks it successful if the statements
     * run, ends it, and opens a new one in finally, so a transaction is open again on
     * return.
     */
    public static void clearTables(Context context, SqlDatabase db) {
        try {
            deleteTables(db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // the failure is passed on to the caller
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        } finally {
            db.endTransaction();
            db.beginTransaction();
        }
    }

    private static void deleteTables(SqlDatabase db) {
        for (String sql : getTableNames()) {
            db.execSql(sql);
        }
    }

    /**
     * The list holds SQL statements, which run in list order.
     */
    private static List<String> getTableNames() {
        List<String> statements = new ArrayList<>();
        statements.add(AppDatabaseHelper.createAieViewSql);
        return statements;
    }
}

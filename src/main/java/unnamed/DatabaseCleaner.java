package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DatabaseCleaner {

    /**
     * The caller must already hold an open transaction. This marks it successful, ends it once the
     * statements have run, and opens a new one in finally, so a transaction is open again on
     * return.
     */
    public static void clearTables(Context context, SqlDatabase db) {
        db.setTransactionSuccessful();
        try {
            deleteTables(db);
            db.endTransaction();
        } catch (Exception e) {
            // the failure is swallowed; only its message is read
            (new Object[1])[0] = e.getMessage();
        } finally {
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

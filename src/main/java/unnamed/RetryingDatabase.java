/*
 * Wraps an SQLiteDatabase so that inserts, updates, deletes, queries and raw SQL are retried when
 * the database reports it is locked. Outside a transaction each of these calls loops with no
 * attempt limit and no pause, logging each failed attempt, until the call succeeds or throws some
 * other exception. Inside a transaction the call is made once, so a lock exception reaches the
 * caller. The transaction and version methods pass straight through to the wrapped database.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;

/**
 * A wrapper around {@link android.database.sqlite.SQLiteDatabase}
 * that retries calls that fail because of "locked database" errors.
 */
public class RetryingDatabase implements SqlDatabase {

    /**
     * Every call is delegated to this instance; the wrapper adds no state of its own.
     */
    private final SQLiteDatabase db;

    /**
     * Package-private, so instances are made only from within this package.
     */
    RetryingDatabase(SQLiteDatabase db) {
        this.db = db;
    }

    @Override public void endTransaction() {
        db.endTransaction();
    }

    @Override public void beginTransaction() {
        db.beginTransaction();
    }

    @Override public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    @Override public int getVersion() {
        return db.getVersion();
    }

    @Override public boolean inTransaction() {
        return db.inTransaction();
    }

    @Override public long insert2(String table, String nullColumnHack, ContentValues values) {
        // Retries only when no transaction is open on this connection; inside one, the single call
        // at the end lets a lock exception propagate.
        if (!db.inTransaction()) {
            // keep retrying until the lock is released
            for (int i = 0; ; i++) {
                try {
                    return db.insert(table, nullColumnHack, values);
                } catch (SQLiteDatabaseLockedException e) {
                    // The exception is logged and swallowed, and the loop immediately tries again.
                    DebugLog.log("insert() - SQLiteDatabaseLockedException (attempt %d): %s", i + 1, e.getMessage());
                }
            }
        }
        // Inside a transaction: one attempt, with no retry.
        return db.insert(table, nullColumnHack, values);
    }

    @Override public int update2(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Same retry rule as insert2: retry only outside a transaction, with no limit on attempts.
        if (!db.inTransaction()) {
            for (int i = 0; ; i++) {
                try {
                    return db.update(table, values, whereClause, whereArgs);
                } catch (SQLiteDatabaseLockedException e) {
                    DebugLog.log("update() - SQLiteDatabaseLockedException (attempt %d): %s", i + 1, e.getMessage());
                }
            }
        }
        return db.update(table, values, whereClause, whereArgs);
    }

    @Override public int delete2(String table, String whereClause, String[] whereArgs) {
        // Deletes follow the same retry rule.
        if (!db.inTransaction()) {
            for (int i = 0; ; i++) {
                try {
                    return db.delete(table, whereClause, whereArgs);
                } catch (SQLiteDatabaseLockedException e) {
                    DebugLog.log("delete() - SQLiteDatabaseLockedException (attempt %d): %s", i + 1, e.getMessage());
                }
            }
        }
        return db.delete(table, whereClause, whereArgs);
    }

    @Override public Cursor queryWithLimit(String table, String[] projection, String selection,
                                           String[] selectionArgs, String groupBy, String having,
                                           String sortOrder, String limit) {
        // The same retry loop covers queries that take an explicit limit.
        if (!db.inTransaction()) {
            for (int i = 0; ; i++) {
                try {
                    return db.query(table, projection, selection, selectionArgs, groupBy, having, sortOrder, limit);
                } catch (SQLiteDatabaseLockedException e) {
                    DebugLog.log("query() - SQLiteDatabaseLockedException (attempt %d): %s", i + 1, e.getMessage());
                }
            }
        }
        return db.query(table, projection, selection, selectionArgs, groupBy, having, sortOrder, limit);
    }

    @Override public Cursor query2(String table, String[] projection, String selection,
                                  String[] selectionArgs, String groupBy, String having,
                                  String sortOrder) {
        // A null limit means the query has no LIMIT clause; retries come from queryWithLimit.
        return queryWithLimit(table, projection, selection, selectionArgs, groupBy, having,
                sortOrder, null);
    }

    @Override public Cursor queryColumns(String sql, String[] selectionArgs) {
        if (!db.inTransaction()) {
            for (int i = 0; ; i++) {
                try {
                    // Only failures raised while this call runs are retried; the returned cursor
                    // is handed over without retry.
                    return db.rawQuery(sql, selectionArgs);
                } catch (SQLiteDatabaseLockedException e) {
                    DebugLog.log("rawQuery() - SQLiteDatabaseLockedException (attempt %d): %s", i + 1, e.getMessage());
                }
            }
        }
        return db.rawQuery(sql, selectionArgs);
    }

    @Override public void execSql(String sql) {
        if (!db.inTransaction()) {
            for (int i = 0; ; i++) {
                try {
                    db.execSQL(sql);
                    // execSQL returns nothing, so the loop needs an explicit return after success.
                    return;
                } catch (SQLiteDatabaseLockedException e) {
                    DebugLog.log("execSQL() - SQLiteDatabaseLockedException (attempt %d): %s", i + 1, e.getMessage());
                }
            }
        }
        // Inside a transaction the statement runs once, and a lock exception reaches the caller.
        db.execSQL(sql);
    }
}

/*
 * Declares the database operations the store relies on (transactions, the schema version, row
 * inserts, updates and deletes, queries and raw SQL) so that a wrapper can sit in front of
 * SQLiteDatabase.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The database calls the SDK makes; RetryingDatabase wraps SQLiteDatabase with them.
 */
public interface SqlDatabase {

    void endTransaction();

    void beginTransaction();

    void setTransactionSuccessful();

    int getVersion();

    boolean inTransaction();

    /**
     * Returns the new row id, which StatsLookup casts to int and keeps as the entity's id.
     */
    long insert2(String table, String nullColumnHack, ContentValues values);

    int update2(String table, ContentValues values, String whereClause, String[] whereArgs);

    int delete2(String table, String whereClause, String[] whereArgs);

    Cursor queryWithLimit(String table, String[] projection, String selection, String[] selectionArgs,
                          String groupBy, String having, String sortOrder, String limit);

    Cursor query2(String table, String[] projection, String selection, String[] selectionArgs,
                  String groupBy, String having, String sortOrder);

    Cursor queryColumns(String sql, String[] selectionArgs);

    void execSql(String sql);
}

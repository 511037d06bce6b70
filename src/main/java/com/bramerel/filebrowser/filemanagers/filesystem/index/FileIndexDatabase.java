/*
 * Owns the SQLite file that holds the file index in the app's external cache directory. It builds
 * the file_index table, its indexes and its delete_children trigger from the Column enum, and
 * migrates older files to schema version 3. Writes go through statements cached in StatementCache:
 * insertAll binds each EnumMap by column ordinal into one INSERT OR REPLACE inside a transaction,
 * and executeUpdate binds a collection in order to any update or delete. rebuildIndex drops and
 * recreates everything in one transaction, and backupIndex copies the database with its WAL and
 * shared-memory files to external storage.
 */
package com.bramerel.filebrowser.filemanagers.filesystem.index;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Sets;
import com.bramerel.filebrowser.filemanagers.util.ApiLevel;
import com.bramerel.filebrowser.filemanagers.util.StatementBinder;

import java.io.File;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import unnamed.FileCopier;
import unnamed.Logs;
import unnamed.StatementCache;
import unnamed.StatementPool;

/**
 * A custom {@link SQLiteOpenHelper} class that manages the database where files will be indexed on the device.
 * The database uses Write-Ahead-Logging; below API level 16 it is switched on with a pragma when the
 * database is opened.
 */
@SuppressLint("NewApi")
public final class FileIndexDatabase extends SQLiteOpenHelper {

    /**
     * A collection of columns that will be used in the database.
     */
    public static final class IndexColumns {

        /**
         * An enum of columns that will be used in the database.
         */
        public enum Column {

            /**
             * Ordinals matter: the table is created in declaration order and insertAll uses each
             * ordinal as the bind index, so adding or reordering constants shifts both together.
             * _id at ordinal 0 has no placeholder because insertSql writes NULL for it and SQLite
             * assigns the key.
             */
            _ID("_id", "INTEGER PRIMARY KEY"),
            /**
             * UNIQUE on uri is what makes INSERT OR REPLACE overwrite the existing row for a uri
             * instead of adding a second one.
             */
            URI("uri", "TEXT UNIQUE", "BINARY"),
            PARENT("parent", "TEXT", "BINARY"),
            NAME("name", "TEXT", "BINARY"),
            NAME_LOWER("nameLower", "TEXT", "BINARY"),
            MIMETYPE("mimetype", "TEXT", "BINARY"),
            PATH("path", "TEXT", "BINARY"),
            SIZE("size", "INTEGER"),
            LAST_MODIFIED("lastModified", "INTEGER"),
            IS_DIR("isDirectory", "INTEGER"),
            IS_FILE("isFile", "INTEGER"),
            EXISTS("fileExists", "INTEGER"),
            IS_HIDDEN("isHidden", "INTEGER"),
            PERMISSIONS("permissions", "TEXT"),
            EXTRAS("extras", "BLOB"),
            CATEGORY("category", "TEXT"),
            TIMESTAMP("timestamp", "INTEGER"),
            DELETED("deleted", "INTEGER");

            /**
             * EnumSet iterates in ordinal order, which fixes the column order of both the CREATE
             * TABLE and the insert placeholders.
             */
            public static final Set<Column> ALL_COLUMNS = Sets.immutableEnumSet(EnumSet.allOf(Column.class));

            public final String columnName;
            public final String columnType;
            public final String collation;

            Column(String columnName, String columnType) {
                this(columnName, columnType, "BINARY");
            }

            Column(String columnName, String columnType, String collation) {
                this.columnName = columnName;
                this.columnType = columnType;
                this.collation = collation;
            }

            public int getIndex() {

                return ordinal();
            }

            @Override
            public String toString() {
                return columnName;
            }
        }

        /**
         * Creates a sql query that can be used to create the table schema.
         *
         * @return A String representing the sql query.
         */
        public static String createTableSql() {

            // Yields e.g. CREATE TABLE file_index (_id INTEGER PRIMARY KEY COLLATE BINARY,uri TEXT
            // UNIQUE COLLATE BINARY,...,deleted INTEGER COLLATE BINARY); every column gets a
            // COLLATE clause because the two-argument constructor defaults it to BINARY.
            StringBuilder sqlBuilder = new StringBuilder(200)
                    .append("CREATE TABLE file_index (");

            Iterator<Column> columns = Column.ALL_COLUMNS.iterator();

            // The comma is added only after checking for another column, so none trails the last;
            // next() runs before any check, so the enum needs at least one constant.
            while (true) {
                Column column = columns.next();
                sqlBuilder.append(column.columnName)
                        .append(' ')
                        .append(column.columnType)
                        .append(" COLLATE ")
                        .append(column.collation);

                if (!columns.hasNext()) break;
                sqlBuilder.append(',');
            }

            return sqlBuilder.append(");").toString();
        }
    }

    private static final String insertSql;

    static {
        // Builds INSERT OR REPLACE INTO file_index VALUES (NULL,?,...,?); with one ? for each
        // column after _id, 17 for the 18 columns, so placeholder n lines up with the column of
        // ordinal n, e.g. uri binds at 1 and deleted at 17.
        StringBuilder sql = new StringBuilder(100)
                .append("INSERT OR REPLACE INTO file_index VALUES ")
                .append("(NULL,");

        for (int i = 1, len = IndexColumns.Column.ALL_COLUMNS.size(); i < len; i++) {
            sql.append('?');

            if (i + 1 < len) {
                sql.append(',');
            }
        }

        insertSql = sql.append(");").toString();
    }

    static final class AppendStarFunction implements Function<Object, String> {
        @Override
        public String apply(Object input) {
            return input.toString().concat("*");
        }
    }

    /**
     * Prepared statements shared by insertAll and executeUpdate; each use leases one and hands it
     * back by closing the lease.
     */
    final StatementCache statements;

    @SuppressLint("NewApi")
    FileIndexDatabase(Context context) {
        // Schema version 3, which onUpgrade brings older files up to. The absolute path from
        // getDatabasePath makes SQLiteOpenHelper open the file in the external cache rather than
        // the app's databases folder.
        super(context, getDatabasePath(context), null, 3);
        statements = new StatementCache(this);

        new AppendStarFunction();

        if (ApiLevel.isAtLeast(16)) {
            setWriteAheadLoggingEnabled(true);
        }
    }

    /**
     * The source names must stay in step with getDatabasePath. Copying the -wal file as well keeps
     * rows that have not yet been checkpointed into the main file.
     */
    public static void backupIndex(Context context) {
        File dataDir = new File(Environment.getExternalStorageDirectory() + "/astro/backup");
        dataDir.mkdirs();

        File dbFile = new File(dataDir, "astro_index.db");
        File walFile = new File(dataDir, "astro_index.db-wal");
        File shmFile = new File(dataDir, "astro_index.db-shm");

        File indexFile = new File(context.getExternalCacheDir(), "astro_file_index");
        File indexWalFile = new File(context.getExternalCacheDir(), "astro_file_index-wal");
        File indexShmFile = new File(context.getExternalCacheDir(), "astro_file_index-shm");

        FileCopier.copyFile(indexFile, dbFile);
        FileCopier.copyFile(indexWalFile, walFile);
        FileCopier.copyFile(indexShmFile, shmFile);
    }

    /**
     * Gets an absolute path for the sqlite database used to index files.
     *
     * @param context The {@link Context} to use.
     * @return A String representing the absolute sqlite database path.
     */
    private static String getDatabasePath(Context context) {

        return new File(context.getExternalCacheDir(), "astro_file_index").getAbsolutePath();
    }

    /**
     * Both statements use IF EXISTS, so this also runs on a database where the table or trigger
     * was never created.
     */
    public void dropTables(SQLiteDatabase db) {

        db.execSQL("drop table if exists file_index");
        db.execSQL("drop trigger if exists delete_children");
    }

    @Override
    public synchronized void close() {
        // Cached statements are closed before the helper closes the database they were compiled
        // against.
        statements.close();
        super.close();
    }

    @Override
    protected void finalize() {
        close();
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // Read requests get the writable handle too; SQLiteOpenHelper caches the opened database,
        // so readers and writers share one SQLiteDatabase instance.
        return super.getWritableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        createTables(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!ApiLevel.isAtLeast(16) && !db.isReadOnly()) {
            db.rawQuery("PRAGMA journal_mode = WAL", null).close();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logs.debug(this,
                "onUpgrade - oldVersion: ", oldVersion, "\tnewVersion: ", newVersion
        );

        // Versions 0 and 1 rebuild the table, losing all rows. Version 2 keeps its rows except
        // those whose uri starts with googledrive, which LIKE matches case-insensitively for
        // ASCII. Each case goes straight to version 3.
        switch (oldVersion) {
            case 0:
            case 1:
                recreateTables(db);
                break;
            case 2:
                String table = "file_index";
                String whereClause = IndexColumns.Column.URI + " LIKE ?";
                String gd_key = "googledrive";
                String[] whereArgs = { gd_key + "%" };
                db.delete(table, whereClause, whereArgs);
            default: break;
        }
    }

    public void createTables(SQLiteDatabase db) {

        Logs.verbose(this, "Creating index table");
        String sql = IndexColumns.createTableSql();
        Logs.info(this, "Executing sql: ", sql);
        db.execSQL(sql);
        // The parent and deleted indexes match the filters in IndexManager's markDeletedSql and
        // purgeDeletedSql; parent is also the column the delete_children trigger searches.
        createIndex(db, IndexColumns.Column.PARENT);
        createIndex(db, IndexColumns.Column.DELETED);
        createIndex(db, IndexColumns.Column.PARENT, IndexColumns.Column.MIMETYPE);
        // On each row delete, this removes every row whose parent is the deleted uri or a path
        // beneath it. Because the match is a prefix ending at a path separator, deeper descendants
        // go in the same statement without the trigger recursing.
        db.execSQL(
                "CREATE TRIGGER delete_children " +
                        "DELETE ON file_index " +
                        "FOR EACH ROW " +
                        "BEGIN " +
                        "DELETE FROM file_index WHERE " + IndexColumns.Column.PARENT + " = old." + IndexColumns.Column.URI +
                        " OR (substr(" + IndexColumns.Column.PARENT + ", 1, length(old." + IndexColumns.Column.URI + ")) = old." + IndexColumns.Column.URI +
                        " AND (substr(old." + IndexColumns.Column.URI + ", -1) = '/'" +
                        " OR substr(" + IndexColumns.Column.PARENT + ", length(old." + IndexColumns.Column.URI + ") + 1, 1) = '/')); " +
                        "END;"
        );
    }

    private void createIndex(SQLiteDatabase db, IndexColumns.Column... columns) {
        // Names the index after its columns: PARENT and MIMETYPE give CREATE INDEX
        // idx_file_index_parent_mimetype on file_index (parent,mimetype); Joiner uses toString,
        // which returns the column name.
        StringBuilder idx = new StringBuilder(100)
                .append("CREATE INDEX idx_file_index_");
        Joiner.on('_').appendTo(idx, columns);
        idx.append(" on file_index (");
        Joiner.on(',').appendTo(idx, columns);
        db.execSQL(idx.append(");").toString());
    }

    @SuppressLint("NewApi")
    public <T> void insertAll(Collection<EnumMap<IndexColumns.Column, T>> values) {
        SQLiteDatabase db = getWritableDatabase();

        // From API 11 the transaction starts in IMMEDIATE rather than EXCLUSIVE mode. Called from
        // indexChildren, it nests inside that transaction, and a failure here marks the outer one
        // failed too, rolling back the whole batch.
        if (ApiLevel.isAtLeast(11)) {
            db.beginTransactionNonExclusive();
        } else {
            db.beginTransaction();
        }

        StatementPool.Lease preparedStatement = statements.prepare(insertSql).acquire();
        try {

            for (EnumMap<IndexColumns.Column, T> value : values) {

                // Only keys present in the map are bound, each at its column ordinal, on the one
                // statement reused for every row.
                for (Map.Entry<IndexColumns.Column, T> entry : value.entrySet()) {
                    int columnIndex = entry.getKey().getIndex();
                    T t = entry.getValue();
                    StatementBinder.bind((SQLiteProgram) preparedStatement.statement, columnIndex, t);
                }
                ((SQLiteStatement) preparedStatement.statement).executeInsert();
            }
            // Reached only when every row was inserted; otherwise endTransaction rolls back all
            // rows of this call.
            db.setTransactionSuccessful();
        } finally {
            preparedStatement.close();
            db.endTransaction();
        }

    }

    /**
     * Executes an update or delete statement with the given values bound to its parameters.
     *
     *
     * @param query The query string.
     * @param values A collection of values to bind to {@code query}.
     * @return The number of rows updated when API level is high enough, -1 otherwise.
     */
    @SuppressLint("NewApi")
    public int executeUpdate(String query, Collection<?> values) {

        StatementPool.Lease preparedStatement = statements.prepare(query).acquire();
        try {
            // SQLite bind indexes start at 1, and values are bound in the collection's iteration
            // order, so that order must match the placeholders. An empty collection binds nothing,
            // as purgeDeleted relies on.
            int index = 1;

            for (Object value : values) {
                StatementBinder.bind((SQLiteProgram) preparedStatement.statement, index, value);
                index++;
            }

            if (ApiLevel.isAtLeast(11)) {
                return ((SQLiteStatement) preparedStatement.statement).executeUpdateDelete();
            }

            ((SQLiteStatement) preparedStatement.statement).execute();
        } finally {
            preparedStatement.close();
        }
        return -1;
    }

    public void rebuildIndex() {

        SQLiteDatabase db = getWritableDatabase();
        recreateTables(db);
    }

    public void recreateTables(SQLiteDatabase db) {
        // DDL is transactional in SQLite, so a failure in createTables also undoes the drop and
        // leaves the old table and its rows.
        db.beginTransaction();

        try {
            dropTables(db);
            createTables(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}

/*
 * Maintains the file index database and answers searches against it. Writes arrive as handler
 * messages. enqueueFile feeds single files that handleMessage gathers into batches for
 * insertFiles. enqueueChildren feeds a directory listing to indexChildren, which flags the old
 * children, inserts the new ones and purges what stays flagged. Both paths end in
 * FileIndexDatabase.insertAll. Reads such as search, queryByUris and countEntries run on the
 * calling thread against the same database, and clearIndex rebuilds it.
 */
package com.bramerel.filebrowser.filemanagers.filesystem.index;

import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.index.FileIndexDatabase.IndexColumns;
import com.bramerel.filebrowser.filemanagers.gui.ISort;
import com.bramerel.filebrowser.filemanagers.search.SearchCriteria;
import com.bramerel.filebrowser.filemanagers.search.TargetHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;

import unnamed.Logs;

/**
 * Singleton that owns the index database. Inserts are posted to a handler on the ASTRO.j().getHandler()
 * looper, so queued writes run one at a time on that thread.
 */
public final class IndexManager implements Handler.Callback {

    public interface FileInfoListener {

        void onResult(List<FileInfo> result);
    }

    private static IndexManager instance;
    private static final String markDeletedSql;
    private static final String purgeDeletedSql;

    // Handler message codes
    private static final int MSG_INSERT_FILE = -231143447;
    private static final int MSG_INSERT_CHILDREN = -185732761;

    static {
        // Flags every row under the given parent as deleted, except a row whose uri equals that
        // parent; indexChildren binds the directory uri to both placeholders.
        markDeletedSql = "UPDATE file_index SET " +
                IndexColumns.Column.DELETED + "=1 " +
                "WHERE " + IndexColumns.Column.PARENT + "=? " +
                "AND " + IndexColumns.Column.URI + "!=?";

        // Removes flagged rows across the whole table, not only those of one parent.
        purgeDeletedSql = "DELETE FROM file_index WHERE " + IndexColumns.Column.DELETED + "=1;";
    }

    private final Handler handler;
    /**
     * Single files gathered on the handler thread until handleMessage flushes them.
     */
    private final ArrayList<FileInfo> pendingFiles = Lists.newArrayListWithExpectedSize(1_000);
    private final FileIndexDatabase database;
    /**
     * Parent of the last children batch and whether that batch was full, used only on the handler
     * thread.
     */
    private Uri lastParent;
    private boolean lastBatchFull;

    private IndexManager() {
        database = new FileIndexDatabase(ASTRO.j());
        handler = new Handler(ASTRO.j().getHandler().getLooper(), this);
    }

    /**
     * Mark, insert and purge run in one outer transaction, and insertAll's transaction nests
     * inside it. Children absent from files are removed, and an empty list removes all children of
     * uri. A failure rolls back and keeps the old rows. A tree walk hands over a large directory
     * in full batches of 500 and a shorter last one: a batch that follows a full batch of the same
     * parent keeps the rows of the earlier ones, and the purge waits for the last batch.
     */
    private void indexChildren(Uri uri, List<FileInfo> files) {

        try {
            int size = files.size();
            // Example: 1,200 children arriving as 500, 500 and 200 flag old rows on the first
            // batch only, skip the purge after both full batches, and purge after the 200. A
            // single batch of 120 marks, inserts and purges at once.
            boolean continued = uri.equals(lastParent) && lastBatchFull;
            // Both fields are set before the transaction begins, so they keep their new values
            // even when it fails.
            lastParent = uri;
            // Exactly 500 children in one batch counts as full, so that directory's flagged rows
            // stay until a later batch of fewer than 500, of any parent, runs the table-wide
            // purge.
            lastBatchFull = size == 500;

            Logs.debug("IndexProvider", "Indexing ", size, " children for file ", uri);
            // getWritableDatabase returns the helper's cached instance, so begin, mark success and
            // end all act on one database.
            database.getWritableDatabase().beginTransactionNonExclusive();

            try {
                if (!continued) database.executeUpdate(markDeletedSql, Arrays.asList(uri, uri));

                if (size > 0) {
                    ArrayList<EnumMap<IndexColumns.Column, Object>> values = Lists.newArrayListWithCapacity(size);

                    for (FileInfo info : files) {
                        values.add(IndexUtil.toInsertValues(info));
                    }

                    database.insertAll(values);
                }
                if (!lastBatchFull) purgeDeleted();
                database.getWritableDatabase().setTransactionSuccessful();
            } finally {
                database.getWritableDatabase().endTransaction();
            }
        } catch (Exception e) {
            Logs.error(this, e, "Error while trying to insert children into index");
        }
    }

    private void purgeDeleted() {
        // ImmutableSet.of() binds nothing; below API 11 the count logged is -1.
        int deleted = database.executeUpdate(purgeDeletedSql, ImmutableSet.of());
        Logs.verbose("IndexProvider", "Deleted ", deleted, " entries");
    }

    /**
     * Creates the instance on the first call, which opens the database helper and binds the
     * handler to the looper of ASTRO.j().getHandler().
     */
    public static IndexManager getInstance() {
        if (instance == null) {
            instance = new IndexManager();
        }
        return instance;
    }

    public ArrayList<FileInfo> queryByUris(Collection<Uri> uris) {
        try {
            StringBuilder query = new StringBuilder(100)
                    .append("SELECT * FROM file_index ")
                    .append("WHERE ");

            int count = uris.size();

            IndexUtil.appendUriIn(query, count);

            String[] uriStrings = new String[count];

            int i = 0;
            for (Uri uri : uris) {
                uriStrings[i] = uri.toString();
                i++;
            }

            Cursor result = database.getReadableDatabase().rawQuery(query.toString(), uriStrings);

            // Try-with-resources closes the cursor after readFileInfos; any error, including a
            // failed rawQuery, yields an empty list.
            try (Cursor cursor = result) {
                return IndexUtil.readFileInfos(cursor, null);
            }
        } catch (Exception e) {
            Logs.warn(this, e, "Exception while trying to search");
        }

        return Lists.newArrayListWithCapacity(0);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

            case MSG_INSERT_CHILDREN:
                @SuppressWarnings("unchecked") Pair<Uri, List<FileInfo>> children = (Pair<Uri, List<FileInfo>>) msg.obj;
                indexChildren(children.first, children.second);
                break;
            case MSG_INSERT_FILE:
                pendingFiles.add((FileInfo) msg.obj);
                // Flushes when 1,000 files are pending or no further insert-file message is
                // queued. For example, three files sent back to back are held on the first two,
                // while messages remain, and inserted together on the third.
                if (pendingFiles.size() >= 1_000 || !handler.hasMessages(MSG_INSERT_FILE)) {
                    Logs.verbose("IndexProvider", "Performing batch insert of files");
                    insertFiles(pendingFiles);
                    Logs.verbose("IndexProvider", "Finished batch insert of files");
                    // Cleared even after a failed insert, since insertFiles catches its own
                    // errors, so a failed batch is not retried.
                    pendingFiles.clear();
                }
                break;
        }

        // Returning false lets the Handler also run its own handleMessage, which a plain Handler
        // leaves empty.
        return false;
    }

    public int countEntries() {
        int count = 0;
        try {
            // Yields 0 when the query throws or returns no cursor.
            Cursor cursor = database.getWritableDatabase().rawQuery("SELECT count(*) FROM file_index", null);
            if (cursor == null) return 0;
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            Logs.error(this, e);
        }

        return count;
    }

    public ArrayList<FileInfo> search(TargetHolder targets, ISort sortMode, SearchCriteria criteria, FileInfoListener listener) {

        try {
            Logs.info("IndexProvider", "Searching on index");
            // The cursor is closed once converted. The finally logs even when the search fails,
            // and a failure gives an empty list.
            try (Cursor cursor = queryCursor(targets, sortMode, criteria)) {
                Logs.info("IndexProvider", "Converting cursor to FileInfo");
                return IndexUtil.readFileInfos(cursor, listener);
            } finally {
                Logs.info("IndexProvider", "Finished index search");
            }
        } catch (Exception e) {
            Logs.warn(this, e, "Exception while trying to search");
        }

        return Lists.newArrayListWithCapacity(0);
    }

    /**
     * Runs on the caller's thread and returns an open cursor that the caller must close. ORDER BY
     * goes in before LIMIT because SQL requires that order.
     */
    public Cursor queryCursor(TargetHolder targets, ISort sortMode, SearchCriteria criteria) {
        Pair<StringBuilder, ArrayList<String>> query = IndexUtil.buildQuery(targets, criteria);

        Logs.verbose("IndexProvider",
                "Created query ", query.first, " with selection args ",
                query.second, " from search ", targets);

        IndexUtil.appendOrderBy(query.first, sortMode);

        IndexUtil.appendLimit(query.first, criteria);
        String[] selectionArgs = new String[query.second.size()];
        query.second.toArray(selectionArgs);

        Logs.verbose("IndexProvider",
                "Performing query ", query.first,
                " with selection args ", query.second);

        return database.getReadableDatabase().rawQuery(query.first.toString(), selectionArgs);
    }

    /**
     * handleMessage may hold the file in pendingFiles until no more insert-file messages are
     * queued, so a children message sent later can be written first.
     */
    public void enqueueFile(FileInfo file) {
        Message message = handler.obtainMessage(MSG_INSERT_FILE, file);
        handler.sendMessage(message);
    }

    public void enqueueChildren(Uri parent, List<FileInfo> children) {
        // The list goes into the message as is and is read later on the handler thread.
        Pair<Uri, List<FileInfo>> pair = Pair.create(parent, children);
        Message message = handler.obtainMessage(MSG_INSERT_CHILDREN, pair);
        handler.sendMessage(message);
    }

    /**
     * Performs an insert of provided {@link FileInfo}s into the index.
     *
     * @param files A List of {@link FileInfo}s that will be batch inserted into the index.
     */
    private void insertFiles(List<FileInfo> files) {
        try {
            int size = files.size();

            Logs.verbose("IndexProvider", "Inserting ", size, " files");

            ArrayList<EnumMap<IndexColumns.Column, Object>> values = Lists.newArrayListWithCapacity(size);

            for (FileInfo file : files) {
                values.add(IndexUtil.toInsertValues(file));
            }

            database.insertAll(values);
        } catch (Exception e) {
            Logs.error(this, e, "Error encountered while trying to insert file into index");
        }
    }

    public void clearIndex() {
        // Runs on the caller's thread rather than through the handler.
        database.rebuildIndex();
    }
}

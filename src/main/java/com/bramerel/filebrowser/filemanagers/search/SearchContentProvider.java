/*
 * Serves search suggestions by running a query against the file index and copying each hit into a
 * MatrixCursor with the search-suggestion columns. A query set through setShortcut is used as is;
 * otherwise query builds a name search from the first selection argument. Inserts, deletes and
 * updates change nothing and report zero or null.
 */
package com.bramerel.filebrowser.filemanagers.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.filesystem.index.FileIndexDatabase.IndexColumns.Column;
import com.bramerel.filebrowser.filemanagers.filesystem.index.IndexManager;
import com.bramerel.filebrowser.filemanagers.gui.FileIcons;
import com.bramerel.filebrowser.filemanagers.gui.ISort;

import java.util.ArrayList;

import unnamed.Logs;
import unnamed.MimeType;
import unnamed.SearchQuery;
import unnamed.ShortcutManager;

public class SearchContentProvider extends ContentProvider {

    /**
     * Kept until replaced; while it is non-null, every call to query uses it and ignores
     * selectionArgs.
     */
    SearchQuery shortcut;
    public void setShortcut(SearchQuery shortcut) {

        this.shortcut = shortcut;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any Uri.
        Logs.verbose(this, "getType uri:", uri.toString());
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        Logs.verbose(this, "uri:", uri.toString(),
                "  projection:  ", projection,
                "  selection:", selection,
                "  args:", selectionArgs,
                "  order:", sortOrder);

        Logs.verbose(this,"shortcut: " ,this.shortcut);

        // Without a preset shortcut, search the index by the typed name
        SearchQuery q = shortcut==null ? buildNameQuery(selectionArgs) : this.shortcut;

        Cursor c = IndexManager.getInstance().queryCursor(q, q.getViewOptions(), q);

        Logs.verbose(this,"Shortcut RESULTS columns: " , c.getColumnNames());
        Logs.verbose(this,"Shortcut FOUND resutls: " , c.getCount());

        final int count = c.getCount();
        String[] columns = new String[] {
                Column._ID.columnName,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2_URL,
                SearchManager.SUGGEST_COLUMN_ICON_1,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA

        };

        MatrixCursor matrixCursor = new MatrixCursor(columns, count);
        // moveToFirst returns false on an empty cursor, so the do-while below is guarded by count
        // to avoid reading a row that does not exist.
        c.moveToFirst();

        if (count > 0) {
            do {
                int iconId = FileIcons.getIconType(
                        MimeType.parse(c.getString(Column.MIMETYPE.getIndex()))).resourceId;
                        // Values follow the column order above: the suggestion's second line shows
                        // the decoded Uri, while the intent data keeps the stored, still-encoded
                        // Uri string.
                        matrixCursor.addRow( new Object[]{
                                c.getInt(Column._ID.getIndex()),
                                c.getString(Column.NAME.getIndex()),
                                Uri.decode(c.getString(Column.URI.getIndex())),
                                iconId,
                                c.getString(Column.URI.getIndex())
                        });

            } while(c.moveToNext());
        }
        // The index cursor is closed once its rows are copied, because the returned MatrixCursor
        // holds its own values.
        c.close();

        return matrixCursor;

    }

    /**
     * Wraps the first selection argument in wildcards, so typing doc becomes the pattern *doc* and
     * matches names like mydocs.txt. It then asks for at most 100 non-hidden files, newest first,
     * recursing from the target *. selectionArgs must hold at least one element.
     */
    private SearchQuery buildNameQuery(String[] selectionArgs) {
        SearchQuery query = new SearchQuery();
        ArrayList<String> include = new ArrayList<>();
        include.add("*" + selectionArgs[0] + "*");
        query.setNameInclude(include);
        ShortcutManager.addDefaultExcludes(query);
        query.getViewOptions().setSortType(ISort.SortType.DATE);
        query.getViewOptions().setSortDirection(ISort.SortDirection.DESCENDING);
        query.setLimit(100);
        query.setRecursive(true);
        query.getViewOptions().setShowHiddenFiles(false);
        query.addTarget("*");
        return query;
    }

    @Override
    public boolean onCreate() {
        // Returning false reports to the platform that provider setup did not complete.
        return false;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }




    @Override
    public int update(Uri uri, ContentValues value, String selection,
                      String[] selectionArgs) {
        Logs.verbose(this, "update uri:", uri.toString(),
                "value:  ", value,
                "  selection:", selection,
                "  args:", selectionArgs);
        return 0;
    }

}

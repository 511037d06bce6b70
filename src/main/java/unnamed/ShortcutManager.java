/*
 * Stores, reads and changes saved shortcuts in the single "shortcut_manager" SQLite table, where
 * each row holds a shortcut's toString() text, its timestamp and an _id. It also builds shortcuts
 * that are never written to the table, for mounted storage volumes, default home entries and the
 * recents search. Reads go through queryShortcutsIn, ordered by TIMESTAMP. Each row is parsed with
 * ShortcutParser, gets its row id and timestamp copied onto the object, and is then filtered by
 * category in Java rather than in SQL. Inserts, updates and deletes that remove rows end with
 * notifyShortcutsChanged, which refreshes widgets and notifies observers of shortcutsUri;
 * removeStaleShortcuts is the exception and deletes without notifying.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.FileIcons.IconType;
import com.bramerel.filebrowser.filemanagers.gui.ISort;
import com.bramerel.filebrowser.filemanagers.gui.PanelCategory;
import com.bramerel.filebrowser.filemanagers.gui.widget.WidgetUpdater;
import com.bramerel.filebrowser.filemanagers.json.UriSet;
import com.bramerel.filebrowser.filemanagers.module.box.BoxLocationFactory;
import com.bramerel.filebrowser.filemanagers.module.dropbox.DropboxLocationFactory;
import com.bramerel.filebrowser.filemanagers.module.facebook.v2.authentication.FacebookLoginActivity;
import com.bramerel.filebrowser.filemanagers.module.google.drive.DriveUtil;
import com.bramerel.filebrowser.filemanagers.module.one_drive.OneDriveFileSystem;
import com.bramerel.filebrowser.filemanagers.module.one_drive.OneDriveLocationFactory;
import com.bramerel.filebrowser.filemanagers.filesystem.AccountFileSystem;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;
import com.bramerel.filebrowser.filemanagers.search.TargetedSearch;
import com.bramerel.filebrowser.filemanagers.util.ArrayUtils;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;
import com.bramerel.filebrowser.filemanagers.util.LogTags;
import com.bramerel.filebrowser.filemanagers.util.ResourceStrings;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

import unnamed.DatabaseHelper.SortOrder;
import unnamed.Filterable.Filter;
import unnamed.SearchConfig.SearchType;
import unnamed.ShortcutManager.ShortcutTable.ShortcutColumn;
import unnamed.StorageHelper.StorageException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ShortcutManager
{
    /**
     * Scheme "shortcuts" with the package name as authority. notifyShortcutsChanged notifies this
     * URI, so anything observing it can reload its shortcut lists after a write.
     */
    public static Uri shortcutsUri =
        new Uri.Builder().scheme("shortcuts").authority(ASTRO.getInstance().getPackageName()).build();
    /**
     * Action of the broadcast sent by broadcastShortcutDeleted. Account shortcuts carry it on
     * their own intent. Other non-recent shortcuts get it on a fresh intent that holds the deleted
     * URI under uriExtra.
     */
    public static String deletedAction = "com.filemanager.explorer.shortcut.DELETED";
    public static String uriExtra = "URI";
    /**
     * The recents search, shared by every caller and never stored in the table by this class. The
     * static block below configures it once, so callers that change it change it for everyone.
     */
    public static final SearchQuery recentsSearch = new SearchQuery(SearchType.DEFAULT);

    /**
     * Runs once when the class loads. It needs the shared instance from ASTRO.getInstance() for
     * the label string and reads the external storage paths at that moment. The storage root
     * target carries the parameter added by addRecurisveParam(..., false), while the seven public
     * directories are added as plain file URIs. The search itself is marked recursive, capped at
     * 100 results and grouped by date, newest first.
     */
    static
    {
        recentsSearch.setLabelName(ASTRO.getInstance().getString(R.string.recents));
        ArrayList<Uri> targets = new ArrayList<>();
        Uri storageRoot = TargetedSearch.addRecurisveParam(
            Uri.fromFile(Environment.getExternalStorageDirectory()),
            false);
        Uri downloads = Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        Uri dcim = Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        Uri music = Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));
        Uri movies = Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
        Uri pictures = Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        Uri podcasts = Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS));
        Uri ringtones = Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES));
        targets.add(storageRoot);
        targets.add(downloads);
        targets.add(dcim);
        targets.add(music);
        targets.add(pictures);
        targets.add(movies);
        targets.add(podcasts);
        targets.add(ringtones);
        // The raw List cast lets the list of Uri be passed to setTargets, whatever element type
        // that setter declares.
        recentsSearch.setTargets((List) targets);
        recentsSearch.setIconType(IconType.MY_FILES);
        recentsSearch.setEditable(false);
        recentsSearch.setRecursive(true);
        ArrayList<MimeType> mimeExcludes = new ArrayList<>();
        // The excluded MIME types come from PanelCategory.RECENTS_MIME_EXCLUDES and are added to a
        // list owned by this search.
        mimeExcludes.addAll(PanelCategory.RECENTS_MIME_EXCLUDES);
        recentsSearch.setMimeExclude(mimeExcludes);
        ArrayList<String> nameExcludes = new ArrayList<>();
        // Glob-style name patterns. Files whose names contain "cache" or "index", or whose names
        // start with a dot, are left out of recents.
        nameExcludes.add("*cache*");
        nameExcludes.add("*index*");
        nameExcludes.add(".*");
        recentsSearch.setNameExclude(nameExcludes);
        ArrayList<String> dirExcludes = new ArrayList<>();
        // Directories whose names start with a dot or contain "cache" are excluded as well, so
        // hidden folders and cache folders are not scanned.
        dirExcludes.add(".*");
        dirExcludes.add("*cache*");
        recentsSearch.setDirExclude(dirExcludes);
        new ArrayList<>().add("*Documents*");
        recentsSearch.setLimit(100);
        recentsSearch.setPanelCategory(PanelCategory.RECENTS);
        recentsSearch.getViewOptions().setViewType(FileManagerSettings.ViewType.DATE_GROUPS);
        recentsSearch.getViewOptions().setSortDirection(ISort.SortDirection.DESCENDING);
        recentsSearch.getViewOptions().setSortType(ISort.SortType.DATE);
    }

    /**
     * The class has only static members. The constructor throws, so even a reflective
     * instantiation fails.
     */
    private ShortcutManager()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Chooses the broadcast by category, checked in this order: a null shortcut only logs; an
     * ACCOUNT shortcut re-sends its own intent under deletedAction; any other shortcut that is not
     * RECENT gets a new deletedAction intent with its data URI as a string extra. A shortcut with
     * both ACCOUNT and RECENT takes the account branch. A RECENT-only shortcut sends nothing, and
     * a non-account shortcut whose intent has no data URI also sends nothing.
     */
    private static void broadcastShortcutDeleted(SearchConfig shortcut)
    {
        if (shortcut == null)
        {
            Logs.verbose(ShortcutManager.class, "null shortcut passed to broadcastShortcutDeleted");
            return;
        }

        Logs.debug(ShortcutManager.class, "broadcastShortcutDeleted - shortcut: ", shortcut.getClass(), '\\', shortcut);

        Intent shortcutIntent = shortcut.toIntent();

        //Account shortcuts
        if (shortcut.hasCategory(SearchType.ACCOUNT))
        {
            shortcutIntent.setAction(deletedAction);
            // Clearing the component turns the intent into an implicit one, so every receiver
            // registered for deletedAction gets it rather than the component the shortcut normally
            // opens.
            shortcutIntent.setComponent(null);

            Logs.verbose(ShortcutManager.class, "Sending shortcut delete broadcast intent: ", shortcutIntent);
            BroadcastHelper.sendBroadcast((Context) ASTRO.getInstance(), shortcutIntent);
        }
        else if (!shortcut.hasCategory(SearchType.RECENT))
        {
            Intent deletedIntent = new Intent(deletedAction);
            if (shortcutIntent.getData() != null)
            {
                deletedIntent.putExtra(uriExtra, shortcutIntent.getData().toString());
                BroadcastHelper.sendBroadcast((Context) ASTRO.getInstance(), deletedIntent);
            }
        }
    }

    /**
     * Writes one row from the shortcut's serialized text and timestamp. SQLite assigns _id, and
     * SQLiteDatabase.insert returns that row id, or -1 on failure. Unlike insertAndSetId, the id
     * is not written back to the object, so a later updateShortcut or deleteShortcut on this same
     * object cannot match the row by id.
     */
    public static long insertShortcut(SearchConfig shortcut, SQLiteDatabase db, boolean addTarget)
    {
        ContentValues cv = new ContentValues();
        cv.put(ShortcutColumn.SHORTCUT.name(), shortcut.toString());
        cv.put(ShortcutColumn.TIMESTAMP.name(), shortcut.getTimeStamp());

        // With addTarget set, a LocationShortcut's URI is added to the default search targets and
        // saved. This happens before the insert, so the targets change even if the insert then
        // fails.
        if (addTarget && shortcut instanceof LocationShortcut)
        {
            FileManagerSettings prefs = FileManagerSettings.getInstance();

            prefs.defaultSearchTargets.add(((LocationShortcut) shortcut).getUri());

            prefs.saveDefaultSearchTargets();
        }

        // SHORTCUT is the null-column hack argument of insert. It only matters when the values are
        // empty, and here they always contain two entries.
        long result = db.insert("shortcut_manager", ShortcutColumn.SHORTCUT.name(), cv);

        notifyShortcutsChanged();

        return result;
    }

    /**
     * Removes every row whose SHORTCUT text ShortcutParser.parse turns into null, matching on _id.
     * The scan runs newest first over all rows. Deletes go through a separately obtained writable
     * database while the read cursor stays open. No change notification is sent, and the cursor is
     * closed in finally even if parsing or deleting throws.
     */
    public static void removeStaleShortcuts()
    {
        Cursor cursor = ShortcutManager.queryShortcuts(null, null, ShortcutColumn.TIMESTAMP.name() + " DESC");
        try
        {
            while (cursor.moveToNext())
            {
                String shortcutString = cursor.getString(cursor.getColumnIndex(ShortcutColumn.SHORTCUT.name()));
                SearchConfig shortcut = ShortcutParser.parse(shortcutString);
                if (shortcut == null)
                {
                    long id = cursor.getLong(cursor.getColumnIndex(ShortcutColumn._id.name()));
                    // ShortcutColumn._id is an enum constant, so string concatenation uses its
                    // name and produces "_id=?".
                    String whereClause = ShortcutColumn._id + "=?";
                    String[] whereArgs = { Long.toString(id) };
                    SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
                    db.delete("shortcut_manager", whereClause, whereArgs);
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Keeps one CLOUD shortcut per value of getIconType(IconType.DOC). Rows arrive newest first
     * and the first one seen for a type wins. For example, two shortcuts with the same icon type
     * and timestamps 200 and 100 yield only the one stamped 200. The result keeps the newest-first
     * order.
     */
    protected static List<CloudAccount> getUniqueCloudShortcuts()
    {
        List<CloudAccount> shortcuts = new ArrayList<>();

        List<String> cloudShortcuts = new ArrayList<>();

        List<CloudAccount> unsortedShortcuts = getShortcuts(SearchConfig.SearchType.CLOUD);
        for (SearchConfig shortcut : unsortedShortcuts)
            if (!cloudShortcuts.contains(shortcut.getIconType(IconType.DOC).toString()))
            {
                shortcuts.add((CloudAccount) shortcut);
                cloudShortcuts.add(shortcut.getIconType(IconType.DOC).toString());
            }
        return shortcuts;
    }

    /**
     * Copies the ACCOUNT query result into a new list, so the caller may change the returned list.
     */
    public static List<CloudAccount> getAccountShortcuts()
    {
        List<CloudAccount> shortcuts = new ArrayList<>();
        shortcuts.addAll(getShortcuts(SearchConfig.SearchType.ACCOUNT));
        return shortcuts;
    }

    public static List<CloudAccount> getNavBookmarks()
    {
        return getShortcutsByCategory(SearchConfig.SearchType.NAV_BOOKMARK);
    }

    /**
     * Returns every linked ACCOUNT shortcut, followed by each default cloud entry from
     * buildDefaultShortcuts(false, true) whose target schemes match no linked account's targets.
     * For example, a linked account targeting scheme "s" hides the default entry that also targets
     * "s". A default entry with no counterpart is appended as an unlinked choice. Only
     * CloudAccount instances among the defaults are considered.
     */
    protected static List<CloudAccount> getUnlinkedShortcuts()
    {
        List<CloudAccount> shortcuts = new ArrayList<>();
        List<CloudAccount> linkedShortcuts = getShortcuts(SearchConfig.SearchType.ACCOUNT);
        shortcuts.addAll(linkedShortcuts);

        // With the flags (false, true), buildDefaultShortcuts builds only the cloud provider
        // entries and none of the media searches.
        final List<SearchConfig> defaultShortcuts = buildDefaultShortcuts(false, true);
        for (SearchConfig basicShortcut : defaultShortcuts)
        {
            if (basicShortcut instanceof CloudAccount)
            {
                CloudAccount cloudShortcut = (CloudAccount) basicShortcut;
                boolean matchFound = false;
                for (CloudAccount oAC : linkedShortcuts)
                {
                    if (matchesAnyScheme(cloudShortcut, oAC.getTargets()))
                    {
                        matchFound = true;
                        break;
                    }
                }

                if (!matchFound) {
                    shortcuts.add(cloudShortcut);
                }
            }
        }

        return shortcuts;
    }

    /**
     * Fallback used by getLocalLocations when StorageHelper throws. It makes one in-memory
     * LocationShortcut per URI from FileUtils.getStorageRootUris. A root counts as primary only
     * when its path equals the external storage directory string exactly. Any other root is
     * labelled with its last path segment: "/storage/sdcard1" becomes "sdcard1". Each shortcut is
     * stamped with the current time and is not editable.
     */
    public static List<LocationShortcut> getLegacyMountLocations()
    {
        List<Uri> roots = FileUtils.getStorageRootUris();
        // The capacity is the root count plus one spare slot. The list still holds exactly one
        // entry per root.
        List<LocationShortcut> shortcuts = new ArrayList<>(roots.size() + 1);

        for (Uri uri : roots)
        {
            LocationShortcut shortcut = new LocationShortcut(
                SearchType.DEFAULT,
                SearchType.NAV_LOCATIONS);

            //Handle Primary Storage
            if (uri.getPath().equals(Environment.getExternalStorageDirectory().toString()))
            {
                Logs.info(ShortcutManager.class, "Setting location shortcut for primary");
                shortcut.addCategory(SearchType.PRIMARY);
                shortcut.setLabelName(ResourceStrings.getString(R.string.primary_storage_location_name));
                shortcut.setIconType(IconType.PHONE);
                shortcut.setHomeScreenIconResId(IconType.PHONE);
            }
            else
            {
                //Handle sdcard
                shortcut.setLabelName(uri.getLastPathSegment());
                shortcut.setIconType(IconType.SDCARD);
                shortcut.setHomeScreenIconResId(IconType.SDCARD);
            }
            shortcut.setType(MimeType.DIRECTORY.toString());
            shortcut.addTarget(uri);

            shortcut.setEditable(false);
            shortcut.setTimeStamp(System.currentTimeMillis());
            shortcuts.add(shortcut);
        }

        return shortcuts;
    }

    public static List<CloudAccount> getLocationShortcuts() {
        return getShortcuts(SearchType.LOCATION);
    }

    /**
     * Gets all recent shortcuts
     * @return A list of all {@link RecentShortcut RecentShortcuts} in the database
     */
    public static List<RecentShortcut> getRecentShortcuts()
    {
        // Parses every row, newest first, but keeps only RecentShortcut instances, chosen by class
        // rather than by category. Rows that fail to parse are skipped without logging. Kept
        // shortcuts get their row id and stored timestamp and are marked editable, which is what
        // deleteShortcut and updateShortcut later rely on.
        List<RecentShortcut> shortcuts = new ArrayList<>();
        Cursor cursor = ShortcutManager.queryShortcuts(null, null, ShortcutColumn.TIMESTAMP.name() + " DESC");
        while (cursor.moveToNext())
        {
            String shortcutString = cursor.getString(cursor.getColumnIndex(ShortcutColumn.SHORTCUT.name()));
            SearchConfig shortcut = ShortcutParser.parse(shortcutString);
            if (shortcut != null)
            {
                shortcut.setDatabaseId(cursor.getLong(cursor.getColumnIndex(ShortcutColumn._id.name())));
                shortcut.setEditable(true);
                shortcut.setTimeStamp(cursor.getLong(cursor.getColumnIndex(ShortcutColumn.TIMESTAMP.name())));
                if (shortcut instanceof RecentShortcut)
                    shortcuts.add((RecentShortcut) shortcut);
            }
        }
        cursor.close();
        return shortcuts;
    }

    /**
     * The two effects every write path relies on: widgets are redrawn, and observers of
     * shortcutsUri are notified.
     */
    public static void notifyShortcutsChanged()
    {
        WidgetUpdater.updateAll();
        UriUtils.notifyUriChanged(shortcutsUri);
    }

    /**
     * Builds one in-memory LocationShortcut per volume that StorageHelper reports as mounted,
     * read-write or read-only; all other states are skipped. The StorageException from getVolumes
     * propagates so that getLocalLocations can fall back. Volumes come back in the order
     * StorageHelper lists them, and the list is not saved to the table.
     */
    public static List<LocationShortcut> getMountedVolumeShortcuts(Context context)
        throws StorageException
    {
        List<StorageVolume> volList = StorageHelper.getVolumes();
        List<LocationShortcut> shortcuts = new ArrayList<>(volList.size() + 1);

        for (StorageVolume volume : volList)
        {
            LocationShortcut volShortcut = null;
            // A null volume or a null state becomes "", which falls to the default branch, so such
            // entries are logged and skipped instead of throwing.
            String volumeState = volume != null && volume.getState() != null ? volume.getState() : "";
            switch (volumeState)
            {
                case (Environment.MEDIA_MOUNTED_READ_ONLY):
                case (Environment.MEDIA_MOUNTED):
                    volShortcut = new LocationShortcut(
                        SearchType.DEFAULT,
                        SearchType.NAV_LOCATIONS);

                    if (volume.isPrimary())
                    {
                        volShortcut.addCategory(SearchType.PRIMARY);
                    }

                    // getName takes the context, so the label may be localized for the current
                    // configuration.
                    volShortcut.setLabelName(volume.getName(context));
                    volShortcut.addTarget(Uri.fromFile(volume.getPathFile()));
                    volShortcut.setType(MimeType.DIRECTORY.toString());
                    volShortcut.setEditable(false);
                    volShortcut.setTimeStamp();

                    if (volume.isPrimary() || !volume.isRemovable())
                    {
                        volShortcut.setHomeScreenIconResId(IconType.PHONE);
                        volShortcut.setIconType(IconType.PHONE);
                    }
                    else if (context.getSharedPreferences("firststart", 0)
                        .getString("usb.device.path", "")
                        .equals(volShortcut.getSingleTarget().toString()))
                    {
                        volShortcut.setHomeScreenIconResId(IconType.USB);
                        volShortcut.setIconType(IconType.USB);
                        volShortcut.addCategory(SearchType.USB_LOCATION);
                    }
                    else
                    {
                        volShortcut.setHomeScreenIconResId(IconType.SDCARD);
                        volShortcut.setIconType(IconType.SDCARD);
                    }

                    shortcuts.add(volShortcut);
                    break;
                default:
                    Logs.verbose(ShortcutManager.class,"Volume ", volume," not mounted. Skipping");
            }
        }
        return shortcuts;
    }

    /**
     * Updates a shortcut in the database
     * @param shortcut the shortcut to update
     * @param db a <code>SQLiteDatabase</code> for the shortcut manager database
     * @return Number of rows affected
     */
    public static long updateShortcut(SearchConfig shortcut, SQLiteDatabase db)
    {
        // The same as updateShortcutAndRecent with the flag off, so the default search targets are
        // left unchanged.
        return updateShortcutAndRecent(shortcut, false, db);
    }

    public static List<LocationShortcut> getSortedLocalShortcuts(Context context)
    {
        // Sorts the list from getLocalLocations in place with the comparator below. For example,
        // [USB "Stick", SD "Card", primary "Internal"] becomes Internal, Card, Stick. Two entries
        // of the same rank compare by label with String.compareTo, which is case-sensitive, so
        // "Zip" sorts before "apple".
        List<LocationShortcut> shortcuts = getLocalLocations(context);

        // Put primary at the top, usb locations at the bottom and others in the middle (alphabetical)
        Collections.sort(shortcuts, new Comparator<LocationShortcut>() {
            @Override
            public int compare(LocationShortcut o1,
                               LocationShortcut o2) {
                boolean priStor1 = o1.hasCategory(SearchType.PRIMARY);
                boolean priStor2 = o2.hasCategory(SearchType.PRIMARY);
                boolean usb1 = o1.hasCategory(SearchType.USB_LOCATION);
                boolean usb2 = o2.hasCategory(SearchType.USB_LOCATION);

                // Primary storage always comes first
                if (priStor1 && !priStor2)
                    return -1;
                else if (!priStor1 && priStor2)
                    return 1;

                // After primary storage, USB drives come last
                if (!usb1 && usb2)
                    return -1;
                else if (usb1 && !usb2)
                    return 1;

                // Everything else is the same, sort alphabetically
                return o1.getLabelName().compareTo(o2.getLabelName());
            }
        });

        return shortcuts;
    }

    /**
     * Updates all shortcuts with the timestamp supplied on the object
     */
    public static long updateTimestamps(List<SearchConfig> shortcuts, final SQLiteDatabase db)
    {
        // One ContentValues and one single-slot whereArgs array are reused. Each pass overwrites
        // TIMESTAMP and the id argument before its update. A shortcut whose id matches no row adds
        // 0 to the count. All the updates are committed together when setTransactionSuccessful
        // runs before endTransaction, and a single notification follows.
        ContentValues cv = new ContentValues();
        String whereClause = ShortcutColumn._id.name() + "=?";
        String[] whereArgs = new String[1];
        long affectedRows = 0;
        db.beginTransaction();
        for (SearchConfig shortcut : shortcuts)
        {
            cv.put(ShortcutColumn.TIMESTAMP.name(), shortcut.getTimeStamp());
            whereArgs[0] = String.valueOf(shortcut.getDatabaseId());
            affectedRows += db.update("shortcut_manager", cv, whereClause, whereArgs);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        notifyShortcutsChanged();
        return affectedRows;
    }

    /**
     * Gets all shortcuts of a type from the database
     * @param categories the type of shortcut
     * @return a list of matching shortcuts
     */
    public static List<CloudAccount> getShortcutsByCategory(SearchType... categories)
    {
        // Opens the readable default database. queryByCategories returns matches newest first;
        // passing no categories returns every parsed row.
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        return queryByCategories(db, categories);
    }

    /**
     * Linear scan of the nav bookmarks, newest first, comparing with UriUtils.equalsNormalized.
     * The first match is returned, or null if none matches. A bookmark with no URI is logged and
     * skipped rather than compared.
     */
    public static CloudAccount getFavoriteByUri(Uri uri)
    {
        final List<CloudAccount> navBookmarks = getNavBookmarks();
        for (CloudAccount basicFav : navBookmarks)
        {
            if (basicFav.getUri() == null)
                Logs.error(ShortcutManager.class, "getFavoritesByUri PanelShortcut is missing a URI.  THIS SHOULD NOT BE");
            else if (UriUtils.equalsNormalized(basicFav.getUri(), uri))
                return  basicFav;
        }
        return null;
    }

    /**
     * Always queries the default helper's readable database and the full three-column projection.
     */
    static Cursor queryShortcuts(String selection, String[] selectionArgs, String order)
    {
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        return queryShortcutsIn(db, selection, selectionArgs, order);
    }

    /**
     * Any SQLiteException, such as a missing table, yields an empty MatrixCursor with the same
     * columns. Callers then see zero rows, the same as an empty table, and can use column indexes
     * without extra checks.
     */
    static Cursor queryShortcutsIn(SQLiteDatabase db, String selection, String[] selectionArgs, String order)
    {
        try
        {
            return db.query(
                "shortcut_manager",
                ShortcutTable.columns,
                selection,
                selectionArgs,
                null,
                null,
                order);
        }
        catch (SQLiteException e)
        {
            return new MatrixCursor(ShortcutTable.columns);
        }
    }

    /**
     * Rewrites the exclude lists of every NAV_SEARCHES shortcut in the given database. A shortcut
     * whose panel category is DOCUMENTS gets the same name excludes as the documents entry in
     * buildDefaultShortcuts. Every other one gets just "cache". All get the default directory
     * excludes. Each shortcut is saved by id through its own updateShortcut call, and each call
     * sends its own change notification.
     */
    public static void updateSearchShortcuts(final SQLiteDatabase db)
    {
        List<CloudAccount> exSearches = queryByCategories(db, SearchType.NAV_SEARCHES);
        for (CloudAccount search : exSearches)
        {
            if (PanelCategory.DOCUMENTS.equals(search.getPanelCategory()))
            {
                search.setNameExclude(ArrayUtils.newArrayList("*cache*", "*index*", "*.log"));
            }
            else
            {
                search.setNameExclude(ArrayUtils.newArrayList("cache"));
            }
            search.setDirExclude(ArrayUtils.newArrayList("*.thumbnails*", "*cache*"));

            ShortcutManager.updateShortcut(search, db);
        }
    }

    /**
     * Inserts a shortcut into the database and sets the object's id to match the one in the database.
     * @return the rowid
     */
    public static long insertAndSetId(SearchConfig shortcut, SQLiteDatabase db, boolean addTarget)
    {
        ContentValues cv = new ContentValues();
        cv.put(ShortcutColumn.SHORTCUT.name(), shortcut.toString());
        cv.put(ShortcutColumn.TIMESTAMP.name(), shortcut.getTimeStamp());

        // The default search target is added before the insert, the same way as in insertShortcut.
        if (addTarget && shortcut instanceof LocationShortcut)
        {
            FileManagerSettings prefs = FileManagerSettings.getInstance();
            prefs.defaultSearchTargets.add(((LocationShortcut) shortcut).getUri());
            prefs.saveDefaultSearchTargets();
        }

        long rowid = db.insert("shortcut_manager", ShortcutColumn.SHORTCUT.name(), cv);
        // Only a successful insert writes the id back; on -1 the object keeps whatever id it had.
        // Storing the id is what lets later updateShortcut and deleteShortcut calls find this row
        // by _id instead of by text.
        if (rowid != -1)
            shortcut.setDatabaseId(rowid);
        notifyShortcutsChanged();
        return rowid;
    }

    private static List<SearchConfig> queryFilteredShortcuts(Filter<SearchConfig> filter)
    {
        // Uses moveToFirst with do/while, so an empty cursor skips the loop entirely. Parsed
        // shortcuts get their id and timestamp but, unlike the other readers, are not marked
        // editable. Only those that pass filter.check are returned, newest first. Rows that fail
        // to parse are logged and skipped.
        List<SearchConfig> shortcuts = new ArrayList<>();
        Cursor cursor = ShortcutManager.queryShortcuts(null, null, ShortcutColumn.TIMESTAMP.name() + " DESC");
        try
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    //Load the shortcut
                    SearchConfig shortcut = ShortcutParser.parse(cursor.getString(cursor.getColumnIndex(ShortcutColumn.SHORTCUT.name())));
                    if (shortcut == null)
                    {
                        Logs.verbose(ShortcutManager.class, "Unable to load shortcut");
                    }
                    else
                    {
                        Logs.verbose(ShortcutManager.class, "SHORTCUT ", shortcut);
                        //Set the ID and timestamp
                        shortcut.setDatabaseId(cursor.getLong(cursor.getColumnIndex(ShortcutColumn._id.name())));
                        shortcut.setTimeStamp(cursor.getLong(cursor.getColumnIndex(ShortcutColumn.TIMESTAMP.name())));
                        if (filter.check(shortcut))
                            shortcuts.add(shortcut);
                    }
                } while (cursor.moveToNext());
            }
        }
        finally
        {
            cursor.close();
        }
        return shortcuts;
    }

    public static void insertAll(List<SearchConfig> shortcut, SQLiteDatabase db)
    {
        // One ContentValues is reused, and both keys are overwritten on each pass before the
        // insert. The returned row ids are ignored, so the inserted objects get no database id.
        // Everything is committed in one transaction and followed by one notification.
        ContentValues cv = new ContentValues();
        db.beginTransaction();
        for (SearchConfig sc : shortcut)
        {
            Logs.verbose(ShortcutManager.class, "Writing to db:", sc.toString());
            cv.put(ShortcutColumn.SHORTCUT.name(), sc.toString());
            cv.put(ShortcutColumn.TIMESTAMP.name(), sc.getTimeStamp());
            db.insert("shortcut_manager", ShortcutColumn.SHORTCUT.name(), cv);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        notifyShortcutsChanged();
    }

    public static List<RecentShortcut> getRecentsByUri(final Uri uri)
    {
        // Loads every recent and keeps all of them whose URI equals the given one after
        // normalization. The result can hold several entries when duplicates exist, and it is
        // empty when none match. Entries without a URI are logged and left out.
        List<RecentShortcut> ret = new ArrayList<>();
        final List<RecentShortcut> recents = getRecentShortcuts();
        for (RecentShortcut basicRS : recents)
        {
            if (basicRS.getUri() == null)
                Logs.error(ShortcutManager.class, "getRecentsByUri RecentShortcut is missing a URI.  THIS SHOULD NOT BE");
            else if (UriUtils.equalsNormalized(basicRS.getUri(), uri))
                ret.add(basicRS);
        }
        return ret;
    }

    public static CloudAccount findShortcutByUri(Context context, Uri shortcut)
    {
        if(shortcut == null) return null;
        // The null array cast reaches querySortedShortcuts as null categories, so every parsed
        // shortcut is searched. The match uses plain Uri.equals, which is stricter than the
        // normalized comparison in getFavoriteByUri. The first match in newest-first order is
        // returned.
        final List<CloudAccount> shortcuts =
            ShortcutManager.getShortcuts((SearchType[]) null);
        for (CloudAccount basicShortcut : shortcuts)
            if (shortcut.equals(basicShortcut.getUri())) return basicShortcut;
        return null;
    }

    /**
     * Prefers StorageHelper's volume list. If it throws StorageException, the result comes from
     * the storage roots in getLegacyMountLocations instead.
     */
    public static List<LocationShortcut> getLocalLocations(Context context)
    {
        try
        {
            return getMountedVolumeShortcuts(context);
        }
        catch (StorageException stex)
        {
            Logs.debug(LogTags.tag(), stex, "Couldn't get locally mounted locations using StorageManager. Using /proc/mounts");
            return getLegacyMountLocations();
        }
    }

    /**
     * Updates a shortcut in the database. Takes a flag to also add a location shortcut's uri to the default search targets.
     * @param shortcut the shortcut to update
     * @param db a <code>SQLiteDatabase</code> for the shortcut manager database
     * @return Number of rows affected
     */
    public static long updateShortcutAndRecent(SearchConfig shortcut, boolean updateRecent, SQLiteDatabase db)
    {
        // The stored text and timestamp are replaced together, so a new timestamp also moves the
        // shortcut within the timestamp-ordered reads.
        ContentValues cv = new ContentValues();
        cv.put(ShortcutColumn.SHORTCUT.name(), shortcut.toString());
        cv.put(ShortcutColumn.TIMESTAMP.name(), shortcut.getTimeStamp());

        // Matches on _id only. A shortcut that was never given an id from the table matches
        // nothing: the result is 0, no row is inserted, and the notification below is still sent.
        int result = db.update("shortcut_manager",
                               cv,
                               ShortcutColumn._id.name() + "=?",
                               new String[]{String.valueOf(shortcut.getDatabaseId())}
                              );

        notifyShortcutsChanged();

        // Despite its name, the flag only adds a LocationShortcut's URI to the default search
        // targets and saves them. The recents table itself is not touched.
        if (updateRecent && shortcut instanceof LocationShortcut)
        {
            final LocationShortcut ls = (LocationShortcut) shortcut;

            String uriString = ls.getUri().toString();

            Logs.verbose(ShortcutManager.class, "NCC - SHORTCUT URI: " + uriString);

            FileManagerSettings prefs = FileManagerSettings.getInstance();
            prefs.defaultSearchTargets.add(ls.getUri());
            prefs.saveDefaultSearchTargets();
        }


        return result;
    }

    /**
     * Reads the NETWORK_LOCATION shortcuts. FTP and SFTP ones get a matching home-screen icon.
     * LOCAL_NETORK and NETWORK ones are left as they are, and any other type is logged. Changed
     * shortcuts are collected first and then saved by id one at a time.
     */
    public static void updateNetworkIcons(SQLiteDatabase db)
    {
        List<SearchConfig> needUpdate = new ArrayList<>();
        List<CloudAccount> nCS = getShortcutsFrom(db, SearchType.NETWORK_LOCATION);
        for (SearchConfig c : nCS)
            switch (c.getIconType(IconType.DOC))
            {
                case FTP:
                    c.setHomeScreenIconResId(IconType.FTP);
                    needUpdate.add(c);
                    break;
                case SFTP:
                    c.setHomeScreenIconResId(IconType.SFTP);
                    needUpdate.add(c);
                    break;
                case LOCAL_NETORK:
                case NETWORK:
                    break;
                default:
                    Logs.error("ShortcutManager",
                                 String.format(Locale.CANADA, "Unknown cloud location: \"%s\", setting home screen icon to 0", c.getLabelName()));
                    break;
            }

        for (SearchConfig s : needUpdate)
            updateShortcut(s, db);
    }

    public static List<CloudAccount> queryByCategories(SQLiteDatabase db, SearchType... categories)
    {
        // Always newest first, by TIMESTAMP descending.
        return querySortedShortcuts(db, SortOrder.DESCENDING, categories);
    }

    public static List<CloudAccount> getSearchShortcuts(SearchType... categories)
    {
        // Keeps only parsed rows with the SEARCH category. If categories is non-null, each must
        // also pass hasCategories. Calling with no arguments passes an empty array rather than
        // null, so that case is also decided by hasCategories, unlike querySortedShortcuts, which
        // treats an empty array as "all". The raw list is returned as List<CloudAccount>.
        List shortcuts = new ArrayList<>();
        Cursor cursor = ShortcutManager.queryShortcuts(null, null, ShortcutColumn.TIMESTAMP.name() + " DESC");
        while (cursor.moveToNext())
        {
            String shortcutString = cursor.getString(cursor.getColumnIndex(ShortcutColumn.SHORTCUT.name()));
            SearchConfig shortcut = ShortcutParser.parse(shortcutString);
            if (shortcut != null && shortcut.hasCategory(SearchType.SEARCH))
            {
                shortcut.setDatabaseId(cursor.getLong(cursor.getColumnIndex(ShortcutColumn._id.name())));
                shortcut.setEditable(true);
                shortcut.setTimeStamp(cursor.getLong(cursor.getColumnIndex(ShortcutColumn.TIMESTAMP.name())));
                if (categories == null)
                {
                    shortcuts.add(shortcut);
                }
                else if (shortcut.hasCategories(categories))
                {
                    shortcuts.add(shortcut);
                }
            }
        }
        cursor.close();
        return shortcuts;
    }

    /**
     * Deletes a shortcut from the database.
     * @param shortcut A {@link SearchConfig} object
     * @return The number of affected rows. This should usually be 1.
     */
    public static long deleteShortcut(SearchConfig shortcut, SQLiteDatabase db)
    {
        Logs.info(ShortcutManager.class, "deleting shortcut ", shortcut);
        long affectedRows = 0;
        String whereClause;
        String[] whereArgs;

        //Shortcut has an ID, delete using that
        if (shortcut.getDatabaseId() >= 0)
        {
            Logs.verbose(ShortcutManager.class, "Shortcut has an id, deleting using this");
            whereClause = ShortcutColumn._id + "=?";
            whereArgs = new String[]{Long.toString(shortcut.getDatabaseId())};
        }
        //Shortcut has no ID, search for based on string
        else
        {
            Logs.verbose(ShortcutManager.class, "Shortcut has no ide, deleting using shortcut string");
            whereClause = ShortcutColumn.SHORTCUT + "=?";
            whereArgs = new String[]{shortcut.toString()};
        }
        // Any exception during the delete is logged and the method returns 0. The deleted
        // broadcast and the change notification are sent only when at least one row was removed.
        try
        {
            affectedRows = db.delete("shortcut_manager", whereClause, whereArgs);
            Logs.info(ShortcutManager.class, "Number of rows deleted: ", affectedRows);
            if (affectedRows > 0)
            {
                broadcastShortcutDeleted(shortcut);
                notifyShortcutsChanged();
            }
        }
        catch (Exception e)
        {
            Logs.error(ShortcutManager.class, e);
        }

        return affectedRows;
    }

    /**
     * Delete recents by uri
     * @return number of recents deleted
     */
    public static long deleteRecentsByUri(Uri uri)
    {
        // Deletes each matching recent separately, so each successful delete notifies on its own.
        // The count returned is the number of matches found, not the number of rows deleted.
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        List<RecentShortcut> recs = getRecentsByUri(uri);

        for (RecentShortcut rs : recs)
            deleteShortcut(rs, db);

        return recs.size();
    }

    /**
     * Deletes all recents.
     * @return A count of the number of recents deleted
     */
    public static long deleteAllRecents()
    {
        // Every RecentShortcut is deleted by its id, one notification per deleted row. The return
        // value is the number found before deleting.
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        List<RecentShortcut> recs = getRecentShortcuts();
        for (RecentShortcut rs : recs)
            deleteShortcut(rs, db);

        return recs.size();
    }

    public static long delete(Filter<SearchConfig> filter)
    {
        // Unlike the recents deletes, this sums the rows each deleteShortcut call reports, so
        // failed or missed deletes are not counted.
        long affectedRows = 0;
        List<SearchConfig> shortcuts =  queryFilteredShortcuts(filter);
        for (SearchConfig shortcut : shortcuts)
            affectedRows+=deleteShortcut(shortcut, DatabaseHelper.getInstance().getWritableDatabase());
        return affectedRows;
    }

    public static void refreshAllShortcuts(Context context, SQLiteDatabase db)
    {
        // Gathers four groups, adjusts each object in memory, then saves them in order through
        // updateShortcut, which matches on _id. The groups are NAV_LOCATIONS (cloud icons and
        // categories), NAV_SEARCHES (media icons), the local and network locations (local icons)
        // and RECENT (label from panel title). The local volume part of the third group is built
        // fresh from storage rather than read from the table.
        List<SearchConfig> needUpdate = new ArrayList<>();
        List<CloudAccount> faves = getShortcutsFrom(db, SearchType.NAV_LOCATIONS);

        for (CloudAccount f : faves)
            applyCloudIcon(f);
        needUpdate.addAll(faves);

        List<CloudAccount> exSearches = getShortcutsFrom(db, SearchType.NAV_SEARCHES);
        for (CloudAccount c : exSearches)
            applyMediaIcon(context, c);
        needUpdate.addAll(exSearches);

        List<LocationShortcut> loSho = getLocalAndNetwork(context, db);
        for (LocationShortcut c : loSho)
            applyLocalIcon(c);
        needUpdate.addAll(loSho);

        List<CloudAccount> recs = getShortcutsFrom(db, SearchType.RECENT);
        for (CloudAccount c : recs)
            applyPanelTitle(c);
        needUpdate.addAll(recs);

        for (SearchConfig c : needUpdate)
            ShortcutManager.updateShortcut(c, db);
    }

    public static List<CloudAccount> getDefaultShortcuts(Context context)
    {
        // Starts with the stored HOME_FILE_TYPE shortcuts, newest first, then appends two entries
        // built here and never saved. The first is an apps entry identified only by the action
        // "go.to.apps". The second opens the public Downloads directory with ACTION_VIEW in
        // MainActivity2, with "auto_create_dir" set.
        List<CloudAccount> shortcuts = new ArrayList<>();
        shortcuts.addAll(getShortcuts(SearchType.HOME_FILE_TYPE));

        CloudAccount all_apps = new CloudAccount();
        all_apps.setLabelName(context.getString(R.string.apps));
        all_apps.setAction("go.to.apps");
        all_apps.setHomeScreenIconResId(IconType.IC_HOME_APPS);
        shortcuts.add(all_apps);

        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Creates the Downloads directory if it is absent, so the target URI points at an existing
        // folder. The boolean result is ignored; it is false when the directory already exists.
        downloadDir.mkdirs();

        CloudAccount downloads = new CloudAccount();
        downloads.setLabelName(context.getString(R.string.downloads));
        downloads.setHomeScreenIconResId(IconType.IC_HOME_DOWNLOAD);
        downloads.setComponent(MainActivity2.class);
        downloads.setAction(Intent.ACTION_VIEW);
        downloads.putExtra("auto_create_dir", true);
        downloads.addTarget(Uri.fromFile(downloadDir));
        shortcuts.add(downloads);

        return shortcuts;
    }

    public static void updateFacebookSignup(SQLiteDatabase db)
    {
        // Finds the first CLOUD shortcut whose label equals the current facebook string resource
        // and whose "signup" extra is true. It points that shortcut at FacebookLoginActivity,
        // saves it and stops. A label saved under a different language does not match, and nothing
        // is changed.
        List<CloudAccount> shortcuts = getShortcutsFrom(db, SearchType.CLOUD);
        for (CloudAccount s : shortcuts)
            if (s.getLabelName().equals(ResourceStrings.getString(R.string.facebook)) && s.getBooleanExtra("signup", false))
            {
                s.setComponent(FacebookLoginActivity.class);
                updateShortcut(s, db);
                break;
            }
    }

    public static ArrayList<Uri> getTargetsByIconType(IconType iconType)
    {
        // Returns the single target of every ACCOUNT shortcut for which getIconType(iconType)
        // returns iconType itself. The list is newest first and may be empty.
        ArrayList<Uri> result = new ArrayList<>();
        List<CloudAccount> accounts = ShortcutManager.getAccountShortcuts();
        for (CloudAccount account : accounts)
        {
            IconType type = account.getIconType(iconType);
            if (type == iconType)
            {
                result.add(account.getSingleTarget());
            }
        }
        return result;
    }

    /**
     * Compares hosts between the given URI and one shortcut per icon type from
     * getUniqueCloudShortcuts, and returns the first match cast to LocationShortcut. A null URI
     * returns null before any lookup.
     */
    public static LocationShortcut getCloudShortcutByUri(Context c, Uri uri)
    {
        if (uri == null)
            return null;

        List<CloudAccount> shortcuts = getUniqueCloudShortcuts();
        for (CloudAccount shortcut : shortcuts)
        {
            if (uri.getHost().equals(shortcut.getUri().getHost()))
            {
                return (LocationShortcut) shortcut;
            }
        }
        return null;
    }

    private static void applyPanelTitle(CloudAccount basicShortcut)
    {
        // The label changes only when the panel title is non-null and non-empty. For example, a
        // title of "" keeps the label, and "Recent files" replaces it.
        if (basicShortcut.getPanelTitle() != null)
        {
            String pTitle = basicShortcut.getPanelTitle();
            pTitle = pTitle == null || pTitle.isEmpty() ? basicShortcut.getLabelName() : pTitle;
            basicShortcut.setLabelName(pTitle);
        }
    }

    public static List<CloudAccount> getShortcutsWithLocal(Context context, SearchType... categories)
    {
        // Local volumes come first in the primary/other/USB order, then stored shortcuts for the
        // categories, newest first. No duplicates are removed between the two parts.
        List<CloudAccount> shortcuts = new ArrayList<>();

        shortcuts.addAll(getSortedLocalShortcuts(context));
        shortcuts.addAll(getShortcuts(categories));

        return shortcuts;
    }

    public static List<LocationShortcut> getNetworkShortcuts(SQLiteDatabase db)
    {
        List<CloudAccount> ret;
        // A null database reads from the default helper; otherwise the given database is read.
        // Entries that are not LocationShortcut instances are logged when the cast fails and are
        // dropped, so the result can be shorter than the query.
        if (db == null)
            ret = getShortcuts(SearchType.NETWORK_LOCATION);
        else
            ret = getShortcutsFrom(db, SearchType.NETWORK_LOCATION);


        List<LocationShortcut> result = new ArrayList<>();
        for (Object shortcut : ret)
        {
            try
            {
                result.add((LocationShortcut) shortcut);
            }
            catch (ClassCastException cce)
            {
                Logs.error("ShortcutManager", cce.getMessage(), cce);
            }
        }
        return result;
    }

    public static List<LocationShortcut> getLocalAndNetwork(Context context, SQLiteDatabase db)
    {
        List<LocationShortcut> shortcuts = new ArrayList<>();

        // Local volumes are sorted first; network shortcuts follow in newest-first order.
        shortcuts.addAll(getSortedLocalShortcuts(context));
        shortcuts.addAll(getNetworkShortcuts(db));

        return shortcuts;
    }

    /** Queries the shortcut database for shortcuts matching the supplied categories. If no
     * category is supplied then all shortcuts in the database are returned.
     * @return A list of all matching shortcuts, or an empty list if none match.
     */
    public static List<CloudAccount> getShortcuts(SearchType... categories)
    {

        return ShortcutManager.getShortcutsByCategory(categories);
    }

    /** Queries the supplied database for shortcuts matching the supplied categories. If no
     * category is supplied then all shortcuts in the database are returned.
     */
    public static List<CloudAccount> getShortcutsFrom(SQLiteDatabase db, SearchType... categories)
    {
        // Reads the given database, for callers that already hold one, such as inside an upgrade,
        // instead of opening the default helper.
        return queryByCategories(db, categories);
    }

    public static List<CloudAccount> getSortedShortcuts(SortOrder order, SearchType... categories)
    {
        // The same as querySortedShortcuts on the default helper's readable database.
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        return querySortedShortcuts(db, order, categories);
    }

    public static List<CloudAccount> querySortedShortcuts
    (
        SQLiteDatabase db,
        SortOrder order,
        SearchType... categories
    )
    {
        // The ORDER BY text is TIMESTAMP followed directly by order.orderSuffix with no separator,
        // so the suffix must include its own leading space. Every row is parsed. Failures are
        // logged with the raw text and a stack trace of the calling path, then skipped. Parsed
        // entries get id, editable and timestamp. Null or empty categories keep every entry;
        // otherwise hasCategories decides.
        List entries = new ArrayList<>();
        Cursor entriesC = queryShortcutsIn
        (
            db,
            null,
            null,
            ShortcutColumn.TIMESTAMP.name() + order.orderSuffix
        );
        if(entriesC.moveToFirst())
        {
            do
            {
                String rawShortcut =
                    entriesC.getString(entriesC.getColumnIndex(ShortcutColumn.SHORTCUT.name()));
                SearchConfig entry = ShortcutParser.parse(rawShortcut);

                if (entry == null)
                {
                    Logs.error(ShortcutManager.class, "Error unpacking shortcut: ", rawShortcut);
                    new Throwable().printStackTrace();
                }
                else
                {
                    entry.setDatabaseId
                    (
                        entriesC.getLong(entriesC.getColumnIndex(ShortcutColumn._id.name()))
                    );
                    entry.setEditable(true);
                    entry.setTimeStamp
                    (
                        entriesC.getLong(entriesC.getColumnIndex(ShortcutColumn.TIMESTAMP.name()))
                    );
                    if (categories == null || categories.length == 0)
                    {
                        entries.add(entry);
                    }
                    else if (entry.hasCategories(categories))
                    {
                        entries.add(entry);
                    }
                }
            }
            while (entriesC.moveToNext());
        }
        entriesC.close();
        return entries;
    }

    public static void deleteByUri(Uri location)
    {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        // Only the first nav bookmark whose normalized URI matches is deleted. Further bookmarks
        // with the same URI stay.
        CloudAccount ls = getFavoriteByUri(location);
        if (ls != null)
        {
            deleteShortcut(ls, db);
        }
    }

    public static void updateRecent(RecentShortcut r, boolean removeDuplicates)
    {
        // With the "show_recents" preference off (it defaults to true), recents are neither
        // inserted nor updated.
        if (!FileManagerSettings.preferences.getBoolean("show_recents", true))
            return;

        Logs.verbose(ShortcutManager.class,"  updateRecent rs: ", r.toString());
        // With removeDuplicates, every recent with the same normalized URI is deleted and the new
        // one is inserted with a fresh id. Otherwise: no match means insert; exactly one match
        // means the new object takes that row's id and overwrites it, including its timestamp; two
        // or more matches mean nothing is written. For example, three existing entries for the URI
        // are left as they are.
        if (removeDuplicates)
        {
            ShortcutManager.deleteRecentsByUri(r.getUri());
            ShortcutManager.insertAndSetId(r, DatabaseHelper.getInstance().getWritableDatabase(), false);
        }
        else
        {
            List<RecentShortcut> recs = ShortcutManager.getRecentsByUri(r.getUri());
            if (recs.size() == 0)
            {
                ShortcutManager.insertAndSetId(r, DatabaseHelper.getInstance().getWritableDatabase(), false);
            }
            else if (recs.size() == 1)
            {
                r.setDatabaseId(recs.get(0).getDatabaseId());
                ShortcutManager.updateShortcut(r, DatabaseHelper.getInstance().getWritableDatabase());
            }
        }
    }

    public static void registerLocation(LocationShortcut f, String newLocUri)
    {
        // Same as the three-argument form with no alternate URI, so the first CLOUD shortcut with
        // the same scheme is the one replaced.
        registerLocation(f, newLocUri, null);
    }

    public static void registerLocation
        (
            LocationShortcut f,
            String newLocUri,
            Uri alternateUri
        )
    {
        // The scheme strings "googledrive" and "onedrive" are obtained by parsing literal URIs.
        // They are compared with the scheme of newLocUri to choose how accounts are told apart.
        String googSch = Uri.parse("googledrive:///").getScheme();
        String oneDriveSch = Uri.parse("onedrive:///").getScheme();
        String newLocSch = Uri.parse(newLocUri).getScheme();
        String account;
        String accountOne;
        String thisFirst;
        String otherFirst;
        LocationShortcut match = null;
        List<CloudAccount> accounts = getShortcutsByCategory(SearchType.CLOUD);
        for (CloudAccount cA : accounts)
        {
            Uri documentUri = cA.getSingleTarget();
            if(!documentUri.getScheme().equals(newLocSch)) continue;
            else if(alternateUri == null)
            {
                match = (LocationShortcut) cA;
                break;
            }
            else if(newLocSch.equals(googSch))
            {
                account = AccountFileSystem.getAccount(alternateUri);
                accountOne = AccountFileSystem.getAccount(documentUri);
                if(account != null && account.equals(accountOne))
                {
                    match = (LocationShortcut) cA;
                    break;
                }
            }
            else if(newLocSch.equals(oneDriveSch))
            {
                thisFirst = OneDriveFileSystem.getFirstPathSegment(alternateUri);
                otherFirst = OneDriveFileSystem.getFirstPathSegment(documentUri);
                if(thisFirst != null && thisFirst.equals(otherFirst))
                {
                    match = (LocationShortcut) cA;
                    break;
                }
            }
            else if(alternateUri.toString().startsWith(documentUri.toString()))
            {
                match = (LocationShortcut) cA;
                break;
            }
        }
        // The replaced account's row is deleted, and its URI leaves the default search targets,
        // before f is inserted with its new id. f's own URI is not added to the targets here,
        // because addTarget is false.
        if (match != null)
        {
            ShortcutManager.deleteShortcut
            (
                match,
                DatabaseHelper.getInstance().getWritableDatabase()
            );
            FileManagerSettings prefs = FileManagerSettings.getInstance();
            prefs.defaultSearchTargets.remove(match.getUri());
            prefs.saveDefaultSearchTargets();
        }
        ShortcutManager.insertAndSetId
        (
            f,
            DatabaseHelper.getInstance().getWritableDatabase(),
            false
        );
        //Update all Nav Bookmarks and Recents
        List<CloudAccount> navBookmarks = ShortcutManager.getShortcuts(SearchType.NAV_BOOKMARK);
        List<CloudAccount> recents = ShortcutManager.getShortcuts(SearchType.RECENT);
        // Nav bookmarks and recents under the replaced account are removed using the same matching
        // rules, except that there is no prefix rule for other schemes. A final notification
        // follows the per-delete ones.
        ShortcutManager.removeMatchingShortcuts(navBookmarks, newLocUri, alternateUri);
        ShortcutManager.removeMatchingShortcuts(recents, newLocUri, alternateUri);
        ShortcutManager.notifyShortcutsChanged();
    }

    private static void removeMatchingShortcuts
    (
        List<CloudAccount> shortcuts,
        String schemeReplace,
        Uri alternateUri
    )
    {
        String googSch = Uri.parse("googledrive:///").getScheme();
        String oneDriveSch = Uri.parse("onedrive:///").getScheme();
        String newLocSch = Uri.parse(schemeReplace).getScheme();
        String account;
        String accountOne;
        String thisFirst;
        String otherFirst;
        for (CloudAccount cA : shortcuts)
        {
            // Only shortcuts whose single target uses the new scheme are considered. Without
            // alternateUri, all of them are deleted. With it, only "googledrive" account matches
            // or "onedrive" first-segment matches are deleted, and other schemes delete nothing.
            // Unlike registerLocation, there is no break, so every match is removed, each with its
            // own notification.
            if(!cA.getSingleTarget().getScheme().equals(newLocSch))
                continue;
            else if(alternateUri == null)
            {
                ShortcutManager.deleteShortcut
                (
                    cA,
                    DatabaseHelper.getInstance().getWritableDatabase()
                );
            }
            else if(newLocSch.equals(googSch))
            {
                account = AccountFileSystem.getAccount(alternateUri);
                accountOne = AccountFileSystem.getAccount(cA.getSingleTarget());
                if(account != null && account.equals(accountOne))
                    ShortcutManager.deleteShortcut
                    (
                        cA,
                        DatabaseHelper.getInstance().getWritableDatabase()
                    );
            }
            else if(newLocSch.equals(oneDriveSch))
            {
                thisFirst = OneDriveFileSystem.getFirstPathSegment(alternateUri);
                otherFirst = OneDriveFileSystem.getFirstPathSegment(cA.getSingleTarget());
                if(thisFirst != null && thisFirst.equals(otherFirst))
                    ShortcutManager.deleteShortcut
                    (
                        cA,
                        DatabaseHelper.getInstance().getWritableDatabase()
                    );
            }
        }
    }

    public static void refreshDefaults
    (
        SQLiteDatabase db,
        boolean android_v18_or_upper,
        boolean friendly_cloud_names
    )
    {
        // Inserts the built defaults in one transaction without checking existing rows, so each
        // call adds another full set.
        final List<SearchConfig> shortcuts =
            buildDefaultShortcuts(android_v18_or_upper, friendly_cloud_names);
        insertAll(shortcuts, db);
    }

    public static List<SearchConfig> buildDefaultShortcuts
    (
        boolean android_v18_or_upper,
        boolean friendly_cloud_names
    )
    {
        List<SearchConfig> shortcuts = new ArrayList<>();
        Resources res = ASTRO.getInstance().getResources();
        // Each entry's timestamp is a fixed offset below this base, which sets the newest-first
        // order. With a base of 1000: Box 1000, Drive 999, Dropbox 998, OneDrive 996, Pictures
        // 995, Music 994, Videos 993, Documents 992. The Facebook entry's timestamp is set by its
        // own factory.
        long base_timestamp = System.currentTimeMillis();

        //Add Cloud source shortcuts
        if (friendly_cloud_names)
        {
            SearchConfig account = BoxLocationFactory.createLocationEntry(base_timestamp);
            Logs.verbose(ShortcutManager.class, "getDefaults Box: ", account.toString());
            shortcuts.add(account);

            account = DriveUtil.createDriveLocation(base_timestamp - 1);
            shortcuts.add(account);

            account = DropboxLocationFactory.createLocationEntry(base_timestamp - 2);
            shortcuts.add(account);

            account = FacebookAuthHelper.createAccountEntry();
            shortcuts.add(account);

            account = OneDriveLocationFactory.createLocationEntry(base_timestamp - 4);
            shortcuts.add(account);
        }

        //Add searched shortcuts
        if (android_v18_or_upper)
        {
            SearchQuery s;

            // Each media search is tagged NAV_SEARCHES, DEFAULT and HOME_FILE_TYPE. Each one is
            // recursive, editable and limited to its panel's MIME list. It has the same name and
            // directory excludes that updateSearchShortcuts applies.
            s = new SearchQuery(SearchType.NAV_SEARCHES, SearchType.DEFAULT,SearchType.HOME_FILE_TYPE);
            s.setLabelName(res.getString(R.string.pictures));
            s.setIconType(IconType.MY_PICTURE);
            s.setHomeScreenIconResId(IconType.IC_HOME_IMAGES);
            s.setEditable(true);
            s.setTimeStamp(base_timestamp - 5);
            s.setRecursive(true);
            s.setMimeInclude(PanelCategory.PICTURE_MIME_TYPES);
            s.setNameExclude(ArrayUtils.newArrayList("cache"));
            s.setDirExclude(ArrayUtils.newArrayList("*.thumbnails*", "*cache*"));
            s.setPanelCategory(PanelCategory.PICTURES);

            shortcuts.add(s);

            s = new SearchQuery(SearchType.NAV_SEARCHES, SearchType.DEFAULT,SearchType.HOME_FILE_TYPE);
            s.setLabelName(res.getString(R.string.music));
            s.setIconType(IconType.MY_MUSIC);
            s.setHomeScreenIconResId(IconType.IC_HOME_MUSIC);
            s.setEditable(true);
            s.setTimeStamp(base_timestamp - 6);
            s.setRecursive(true);
            s.setMimeInclude(PanelCategory.MUSIC_MIME_TYPES);
            s.setNameExclude(ArrayUtils.newArrayList("cache"));
            s.setDirExclude(ArrayUtils.newArrayList("*.thumbnails*", "*cache*"));
            s.setPanelCategory(PanelCategory.MUSIC);

            shortcuts.add(s);

            s = new SearchQuery(SearchType.NAV_SEARCHES, SearchType.DEFAULT,SearchType.HOME_FILE_TYPE);
            s.setLabelName(res.getString(R.string.videos));
            s.setIconType(IconType.MY_VIDEOS);
            s.setHomeScreenIconResId(IconType.IC_HOME_VIDEO);
            s.setEditable(true);
            s.setTimeStamp(base_timestamp - 7);
            s.setRecursive(true);
            s.setMimeInclude(PanelCategory.VIDEO_MIME_TYPES);
            s.setNameExclude(ArrayUtils.newArrayList("cache"));
            s.setDirExclude(ArrayUtils.newArrayList("*.thumbnails*", "*cache*"));
            s.setPanelCategory(PanelCategory.VIDEOS);

            shortcuts.add(s);

            s = new SearchQuery(SearchType.NAV_SEARCHES, SearchType.DEFAULT,SearchType.HOME_FILE_TYPE);
            s.setLabelName(res.getString(R.string.documents));
            s.setIconType(IconType.MY_DOCUMENTS);
            s.setHomeScreenIconResId(IconType.IC_HOME_DOCS);
            s.setEditable(true);
            s.setTimeStamp(base_timestamp - 8);
            s.setRecursive(true);
            s.setMimeInclude(PanelCategory.DOCUMENT_MIME_TYPES);
            // Documents excludes more names than the other searches: names containing "cache" or
            // "index", and ".log" files.
            s.setNameExclude(ArrayUtils.newArrayList("*cache*", "*index*", "*.log"));
            s.setDirExclude(ArrayUtils.newArrayList("*.thumbnails*", "*cache*"));
            s.setPanelCategory(PanelCategory.DOCUMENTS);

            shortcuts.add(s);
        }

        return shortcuts;
    }

    private static void applyCloudIcon(CloudAccount basicShortcut)
    {
        // Chooses by getIconType(IconType.DOC). Drive, Dropbox, OneDrive, Box and Facebook get
        // their own home icon and the CLOUD category. A Facebook shortcut with a "signup" extra
        // also drops ACCOUNT. SFTP, FTP and NETWORK get LOCAL_NETORK, lose ACCOUNT and gain
        // NETWORK_LOCATION. Any other type is logged and left unchanged.
        switch (basicShortcut.getIconType(IconType.DOC))
        {
            case DRIVE:
                basicShortcut.setHomeScreenIconResId(IconType.IC_DRIVE);
                basicShortcut.addCategory(SearchType.CLOUD);
                break;
            case DROPBOX:
                basicShortcut.setHomeScreenIconResId(IconType.IC_DROPBOX);
                basicShortcut.addCategory(SearchType.CLOUD);
                break;
            case ONEDRIVE:
                basicShortcut.setHomeScreenIconResId(IconType.IC_ONE_DRIVE);
                basicShortcut.addCategory(SearchType.CLOUD);
                break;
            case BOX:
                basicShortcut.setHomeScreenIconResId(IconType.IC_BOX);
                basicShortcut.addCategory(SearchType.CLOUD);
                break;
            case FACEBOOK:
                basicShortcut.setHomeScreenIconResId(IconType.IC_FACEBOOK);
                basicShortcut.addCategory(SearchType.CLOUD);
                if (basicShortcut.getExtras().containsKey("signup"))
                    basicShortcut.removeCategory(SearchType.ACCOUNT);
                break;
            case SFTP:
                //Not a cloud shortcut
                basicShortcut.setHomeScreenIconResId(IconType.LOCAL_NETORK);
                basicShortcut.removeCategory(SearchType.ACCOUNT);
                basicShortcut.addCategory(SearchType.NETWORK_LOCATION);
                break;
            case FTP:
                //Not a cloud shortcut
                basicShortcut.setHomeScreenIconResId(IconType.LOCAL_NETORK);
                basicShortcut.removeCategory(SearchType.ACCOUNT);
                basicShortcut.addCategory(SearchType.NETWORK_LOCATION);
                break;
            case NETWORK:
                //Not a cloud shortcut
                basicShortcut.setHomeScreenIconResId(IconType.LOCAL_NETORK);
                basicShortcut.removeCategory(SearchType.ACCOUNT);
                basicShortcut.addCategory(SearchType.NETWORK_LOCATION);
                break;
            default:
                Logs.error("ShortcutManager",
                             String.format(Locale.CANADA, "Unknown cloud location: \"%s\", setting home screen icon to 0", basicShortcut.getLabelName()));
        }
    }

    private static void applyMediaIcon(Context context, CloudAccount basicShortcut)
    {
        // Matches the label against the current localized strings for pictures, music, videos and
        // documents. A match sets the matching home icon and adds HOME_FILE_TYPE. A label saved in
        // another language, or a user-renamed label, is left as it is.
        String label = basicShortcut.getLabelName();
        if (label.equals(context.getString(R.string.pictures)))
        {
            basicShortcut.setHomeScreenIconResId(IconType.IC_HOME_IMAGES);
            basicShortcut.addCategory(SearchType.HOME_FILE_TYPE);
        }
        else if (label.equals(context.getString(R.string.music)))
        {
            basicShortcut.setHomeScreenIconResId(IconType.IC_HOME_MUSIC);
            basicShortcut.addCategory(SearchType.HOME_FILE_TYPE);
        }
        else if (label.equals(context.getString(R.string.videos)))
        {
            basicShortcut.setHomeScreenIconResId(IconType.IC_HOME_VIDEO);
            basicShortcut.addCategory(SearchType.HOME_FILE_TYPE);
        }
        else if (label.equals(context.getString(R.string.documents)))
        {
            basicShortcut.setHomeScreenIconResId(IconType.IC_HOME_DOCS);
            basicShortcut.addCategory(SearchType.HOME_FILE_TYPE);
        }
    }

    private static void applyLocalIcon(LocationShortcut basicShortcut)
    {
        // PHONE keeps PHONE and NETWORK gets LOCAL_NETORK. Every other type, including SDCARD and
        // USB volumes, is logged and gets FILE as its home icon.
        switch (basicShortcut.getIconType(IconType.DOC))
        {
            case PHONE:
                basicShortcut.setHomeScreenIconResId(IconType.PHONE);
                break;
            case NETWORK:
                basicShortcut.setHomeScreenIconResId(IconType.LOCAL_NETORK);
                break;
            default:
                Logs.error("ShortcutManager",
                             String.format(Locale.CANADA, "Unknown cloud location: \"%s\", setting home screen icon to 0", basicShortcut.getLabelName()));
                basicShortcut.setHomeScreenIconResId(IconType.FILE);
        }
    }

    public static void refreshShortcuts()
    {
        // Only sends the change notification; no table is read or written.
        notifyShortcutsChanged();
    }

    private static boolean matchesAnyScheme(CloudAccount account, UriSet schemes)
    {
        // A null set returns false. Otherwise the result is true as soon as any URI's scheme is
        // among the account's target schemes.
        if (schemes != null)
            for (Uri uri : schemes)
                if (hasTargetScheme(account,uri.getScheme()))
                    return true;
        return false;
    }

    public static boolean hasTargetScheme(CloudAccount account, String scheme)
    {
        // Returns false for a null account, an account with no targets, or a null or empty scheme.
        // Otherwise it compares each target's scheme with equals, so the comparison is
        // case-sensitive.
        if (account == null || account.getTargets().size() <= 0
            || scheme == null || scheme.length() <= 0)
                return false;
        else for (Uri docUri : account.getTargets())
            if (docUri.getScheme().equals(scheme))
                return true;
        return false;
    }

    /**
     * Gets the storage status using the list provided.  Returns a map.
     */
    public static Map<String, String> buildStorageStatus(List<LocationShortcut> shortcuts)
    {
        // Both keys are always present, with the value "true" or "false". A location counts as an
        // SD card when getIconType(IconType.DIR) is SDCARD. FTP, SFTP and NETWORK locations count
        // as network sources only when their URI path is non-empty. An empty list gives "false"
        // for both.
        Map<String, String> results = new HashMap<>();

        //Default these to false as we may not find an example of all
        boolean hasSDCard = false;
        boolean hasNetworkSource = false;

        for (LocationShortcut loc : shortcuts)
        {
            if (loc.getIconType(IconType.DIR) == IconType.SDCARD)
                hasSDCard = true;
            else if (loc.getIconType(IconType.DIR) == IconType.FTP
                |
                loc.getIconType(IconType.DIR) == IconType.SFTP
                |
                loc.getIconType(IconType.DIR) == IconType.NETWORK)
            {
                if (loc.getUri().getPath().length() > 0)
                    hasNetworkSource = true;
            }
        }

        results.put("HasSDCard", String.valueOf(hasSDCard));
        results.put("HasNetworkLocation", String.valueOf(hasNetworkSource));

        return results;
    }

    /**
     * The table schema. Because _id is declared INTEGER PRIMARY KEY, it aliases SQLite's rowid, so
     * the value returned by insert is the _id. Under SQLite's affinity rules the LONG type gets
     * NUMERIC affinity, so whole-number timestamps are stored as integers.
     */
    public static final class ShortcutTable
    {
        public static final String
            // create the table
            createTableSql = "create table shortcut_manager ("
                + ShortcutColumn._id + "  INTEGER PRIMARY KEY,"
                + ShortcutColumn.SHORTCUT + " TEXT,"
                + ShortcutColumn.TIMESTAMP + " LONG);";

        /**
         * The projection used by every query here. MatrixCursor fallbacks are built with the same
         * columns, so getColumnIndex works on both.
         */
        public static final String[] columns =
            {ShortcutColumn._id.name(), ShortcutColumn.SHORTCUT.name(), ShortcutColumn.TIMESTAMP.name()};

        /**
         * The constant names are the column names. Both name() and string concatenation produce
         * them, which is why both forms appear in the queries above.
         */
        public enum ShortcutColumn {_id, SHORTCUT, TIMESTAMP}
    }

    public static void addDefaultExcludes(SearchQuery s)
    {
        ArrayList nameExcl = ArrayUtils.newArrayList(s.getNameExclude());
        nameExcl.add(".*");
        nameExcl.add("*.thumbnails*");
        nameExcl.add("*cache*");
        s.setNameExclude(nameExcl);
        ArrayList dirExcl = ArrayUtils.newArrayList(s.getDirExclude());
        dirExcl.add("*Android/data*");
        dirExcl.add("*Android");
        dirExcl.add("*.thumbnails*");
        dirExcl.add("*cache*");
        dirExcl.add("file:///");
        s.setDirExclude(dirExcl);
    }
}

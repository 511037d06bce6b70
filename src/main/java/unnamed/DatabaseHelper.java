/*
 * Opens the app's SQLite database through one process-wide helper. The first open creates both
 * tables and fills them with defaults. An upgrade refreshes the shortcut rows. The file can also
 * be copied to external storage as a backup.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;

import java.io.File;

/**
 * The app's own database: the "shortcut_manager" table of ShortcutManager and the "extensions"
 * table of FileExtensionProvider. Both are filled with their defaults on creation.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "astro.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    /** Timestamp order of shortcut queries. */
    public enum SortOrder {
        ASCENDING(" ASC"),
        DESCENDING(" DESC");

        public final String orderSuffix;

        SortOrder(String orderSuffix) {
            this.orderSuffix = orderSuffix;
        }
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The method is synchronized, so threads racing on the first call still share one helper; the
     * helper is built from ASTRO.getInstance().
     */
    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper(ASTRO.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables are created before the default rows are inserted into them.
        db.execSQL(ShortcutManager.ShortcutTable.createTableSql);
        db.execSQL("create table extensions (_id INTEGER PRIMARY KEY, extension TEXT, mimetype TEXT);");
        ShortcutManager.refreshDefaults(db, true, true);
        FileExtensionProvider.initDatabase(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ShortcutManager.updateSearchShortcuts(db);
        ShortcutManager.updateNetworkIcons(db);
    }

    /**
     * Copies the database file to the backup folder on external storage.
     */
    public static void dumpDatabase(Context context) {
        // The folder is created first so the copy has a place to go.
        File dataDir = new File(Environment.getExternalStorageDirectory() + "/astro/backup");
        dataDir.mkdirs();
        FileUtils.copyFile(context.getDatabasePath(DATABASE_NAME), new File(dataDir, DATABASE_NAME));
    }
}

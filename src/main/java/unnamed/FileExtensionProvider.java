/*
 * Maps file extensions to MIME types and back, using an extensions table in the app database with
 * a cache in front of the extension-to-type lookups. putDefaults fills the table from
 * DefaultExtensions in one transaction and then invalidates the cache, so earlier lookups are
 * reloaded. getMimeType goes through the cache, whose loader queries by normalized extension.
 * getExtensions checks the Drive export formats first and otherwise queries the table with a LIKE
 * pattern.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Sets;
import com.bramerel.filebrowser.filemanagers.module.google.drive.DriveFileSystem;

import java.util.Locale;
import java.util.Set;

@SuppressWarnings("SameParameterValue")
public class FileExtensionProvider {

  public static final Class<FileExtensionProvider> LOG_CLASS = FileExtensionProvider.class;

  /**
   * Keyed by the extension as passed in, not normalized, so "JPG" and "jpg" are separate entries
   * that query the same row; UNKNOWN results from misses are cached as well.
   */
  static final LoadingCache<String, MimeType> mimeCache = CacheBuilder.newBuilder().build(new CacheLoader<String, MimeType>() {
    @Override
    public MimeType load(String extension) {
      return loadMimeType(extension);
    }
  });


  /**
   * Only static methods are offered, and the constructor throws to block instantiation.
   */
  private FileExtensionProvider() {
    throw new UnsupportedOperationException();
  }

  /**
   * Gets a list of possible extensions for a mimetype
   *
   * @param mimeType mimetype be to looked up
   * @return set of extensions, possibly empty
   */
  public static Set<String> getExtensions(MimeType mimeType) {
    Set<String> result = Sets.newLinkedHashSet();
    if (mimeType == null) return result;
    DriveFileSystem.ExportFormat formatInfo = DriveFileSystem.EXPORT_FORMATS.get(mimeType.toString());
    if (formatInfo != null) {
      result.add(formatInfo.extension);
      return result;
    }
    String mime = mimeType.toString();
    if (mime.length() == 0) return result;
    String[] selectionArgs = new String[]{mime.replace('*', '%').toLowerCase(Locale.ENGLISH)};
    String[] columns = new String[]{"extension"};
    Cursor cursor = null;
    try {
      // Rows come back ordered by extension through query3, and the linked set keeps that order
      // while dropping duplicates.
      cursor = query3("mimetype like ? ", selectionArgs, columns);
      while (cursor.moveToNext()) {
        result.add(cursor.getString(0));
      }
    } catch (SQLiteException e) {
      // return whatever was collected so far
    } finally {
      try {
        if (cursor != null) cursor.close();
      } catch (Throwable e) {
        Logs.error(LOG_CLASS, e);
      }
    }
    return result;
  }

  /**
   * Track a file name and parse out the extension.
   *
   * @param name the name of the file
   */
  public static final String getFileExtension(String name) {
    if (null == name) {
      return "";
    }
    // Example: "a/b.TXT" has its dot at 3 and no slash after it, giving "txt"; ".bashrc" has its
    // dot at 0 and gives ""; "dir.d/file" gives "" because the slash comes after the dot.
    int last_ = name.lastIndexOf('.');
    if (last_ <= 0) {
      return "";
    }
    int lastSlash = name.lastIndexOf('/');
    if ((lastSlash > last_) || last_ == name.length()) {
      return "";
    }
    return name.substring(last_ + 1).toLowerCase(Locale.US);
  }

  /**
   * Returns the mimetype for a given extension
   *
   * @param extension extension to be looked up
   * @return MimeType for the given extension, or MimeType.UNKNOWN
   */
  public static MimeType getMimeType(String extension) {
    // Null or blank input returns at once, without touching the cache or the database.
    if (extension == null || extension.trim().length() == 0) return MimeType.UNKNOWN;

    return mimeCache.getUnchecked(extension);
  }

  static final MimeType loadMimeType(String extension) {
    String[] selectionArgs = normalizeArgs(extension);
    String[] columns = new String[]{"mimetype"};
    Cursor cursor = null;
    try {
      cursor = query3("extension=?", selectionArgs, columns);
      // Only the first matching row counts; with no row or a query error the method falls through
      // to UNKNOWN.
      if (cursor.moveToNext()) {
        MimeType result = MimeType.parse(cursor.getString(0));
        mimeCache.put(extension, result);
        return result;
      }
    } catch (SQLiteException e) {
      Logs.error(LOG_CLASS, e, "Error obtaining mimetype for extension ", extension);
    } finally {
      try {
        if (cursor != null) cursor.close();
      } catch (Throwable e) {
        Logs.error(LOG_CLASS, e);
      }
    }
    return MimeType.UNKNOWN;
  }

  static void putDefaults(SQLiteDatabase db) {
    Logs.verbose("FileExtensionProvider", "putDefaults");
    @SuppressWarnings("UnusedDeclaration")
    int count = DefaultExtensions.entries.length;
    // A failed single insert is logged and skipped, and the transaction is still marked
    // successful, so every entry that did insert is committed together.
    db.beginTransaction();
    long startTime = System.currentTimeMillis();
    for (String[] entry : DefaultExtensions.entries) {
      try {
        ContentValues initialValues = new ContentValues();
        initialValues.put("extension", entry[0]);
        initialValues.put("mimetype", entry[1]);
        db.insert("extensions", null, initialValues);
      } catch (SQLiteException e) {
        Logs.error(LOG_CLASS, e, "Error inserting default extension into database");
      }
    }
    long finishTime = System.currentTimeMillis();

    long totalTime = finishTime - startTime;
    Logs.verbose("EXTENSIONS", "EXTENSION TABLE INSERT time ", totalTime);
    db.setTransactionSuccessful();
    db.endTransaction();
    // Clears cached lookups, including UNKNOWN results stored before the defaults existed.
    mimeCache.invalidateAll();
  }

  public static Cursor query3(String where, String[] selectionArgs, String[] columns) {
    return getDatabase().query("extensions", columns, where, selectionArgs, null, null, "extension");
  }

  public static void initDatabase(SQLiteDatabase db) {
    Logs.info(LOG_CLASS, "Initializing database with defaults");
    SQLiteStatement insert_ = db.compileStatement("insert into extensions  (extension,mimetype) values (?, ?)");
    try {
      // The finally block closes the compiled statement even when putDefaults throws.
      putDefaults(db);
    } finally {
      try {
        insert_.close();
      } catch (Exception e) {
        // ignored
      }
    }

  }

  /**
   * Queries read through the shared helper's readable database, while putDefaults writes to the
   * database it is handed.
   */
  static final SQLiteDatabase getDatabase() {
    DatabaseHelper helper = DatabaseHelper.getInstance();
    return helper.getReadableDatabase();
  }

  /**
   * Example: " Jpg " becomes "jpg"; Locale.ENGLISH keeps the lowercasing independent of the device
   * locale.
   */
  static String[] normalizeArgs(String extension) {
    return new String[]{extension.trim().toLowerCase(Locale.ENGLISH)};
  }
}

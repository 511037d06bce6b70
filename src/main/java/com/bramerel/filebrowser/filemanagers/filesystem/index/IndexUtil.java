/*
 * Static helpers that move file metadata between FileInfo objects and the file_index table, and
 * that manage the indexing job. toValueMap turns each FileInfo field into a column value, packing
 * permissions as ';'-joined names and extras as Java-serialized bytes, and readFileInfo reverses
 * this for each cursor row. buildQuery turns a TargetHolder and SearchCriteria into SQL text plus
 * a bind-argument list whose order must match the '?' placeholders. appendOrderBy and appendLimit
 * then extend that same text. The JobScheduler helpers share job id 1001 for IndexJobService, and
 * indexUri walks one URI's tree and logs how long it took.
 */
package com.bramerel.filebrowser.filemanagers.filesystem.index;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Pair;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.io.Closeables;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;
import com.bramerel.filebrowser.filemanagers.filesystem.Permission;
import com.bramerel.filebrowser.filemanagers.filesystem.index.FileIndexDatabase.IndexColumns;
import com.bramerel.filebrowser.filemanagers.filesystem.index.FileIndexDatabase.IndexColumns.Column;
import com.bramerel.filebrowser.filemanagers.gui.ISort;
import com.bramerel.filebrowser.filemanagers.gui.PanelCategory;
import com.bramerel.filebrowser.filemanagers.search.SearchCriteria;
import com.bramerel.filebrowser.filemanagers.search.TargetHolder;
import com.bramerel.filebrowser.filemanagers.util.ArrayUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import unnamed.DocumentFileException;
import unnamed.Logs;
import unnamed.MimeType;
import unnamed.CloudAccount;

/**
 * Static-only holder; the private constructor throws, so even a reflective instantiation fails.
 */
public final class IndexUtil {

  /**
   * Used to pack the PERMISSIONS column; it must use the same separator as PERMISSION_SPLITTER so
   * that packed strings unpack to the same set.
   */
  private static final Joiner PERMISSION_JOINER = Joiner.on(';');
  private static final Splitter PERMISSION_SPLITTER = Splitter.on(';');

  private IndexUtil() {
    throw new UnsupportedOperationException();
  }

  /**
   * Turns every remaining cursor row into a FileInfo. With a non-null listener, every 200 rows are
   * handed to listener.onResult and the list is then cleared, so the listener must copy the list
   * if it keeps it. Only the rest is returned: 450 rows give callbacks at 200 and 400 and return
   * 50. The 400-row check only picks the initial capacity, so a listener still gets batches when
   * there are 300 rows.
   */
  static ArrayList<FileInfo> readFileInfos(Cursor cursor, IndexManager.FileInfoListener listener) {
    // One builder is shared by every row; readFileInfo sets each field it reads on every call, so
    // no value leaks from one row into the next.
    FileInfo.FileInfoBuilder builder = FileInfo.builder();
    ArrayList<FileInfo> results;
    if(listener == null || cursor.getCount() <= 400) {
      results = Lists.newArrayListWithCapacity(cursor.getCount());
    } else {
      results = new ArrayList<FileInfo>(200);
    }

    while(cursor.moveToNext()) {
      results.add(readFileInfo(cursor, builder));
      if(listener != null) {
        if (results.size() == 200) {
          listener.onResult(results);
          results.clear();
        }
      }
    }
    return results;
  }

  /**
   * Adds the write time and DELETED = 0 to the plain value map, so a row written here is stored as
   * current and not deleted.
   */
  static EnumMap<IndexColumns.Column, Object> toInsertValues(FileInfo info) {
    EnumMap<IndexColumns.Column, Object> map = toValueMap(info);
    map.put(IndexColumns.Column.TIMESTAMP, System.currentTimeMillis());
    map.put(IndexColumns.Column.DELETED, 0L);
    return map;
  }

  /**
   * Cancels by id 1001, the id that scheduleIndexJob registers and isIndexJobScheduled looks for.
   * Nothing happens when the scheduler service is unavailable.
   */
  public static void cancelIndexJob(Context ctx) {
    JobScheduler jobScheduler = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    if (jobScheduler != null) jobScheduler.cancel(1001);
  }

  /**
   * Appends one "<name column> [NOT] GLOB ?" term and adds its pattern as the matching argument.
   * In case-insensitive mode the pattern is lower-cased with the default locale and matched
   * against NAME_LOWER, which toValueMap fills the same way. For example, "*.JPG" becomes "*.jpg".
   * The shared tempBuilder is left empty again for the next caller.
   */
  private static void appendNameClause(Pair<StringBuilder, ArrayList<String>> query, String name, boolean isNot, boolean caseInsensitive, StringBuilder tempBuilder) {
    if (caseInsensitive) {
      query.first.append(IndexColumns.Column.NAME_LOWER.columnName);
      name = name.toLowerCase(Locale.getDefault());
    } else {
      query.first.append(IndexColumns.Column.NAME.columnName);
    }
    if (isNot) query.first.append(" NOT");
    query.first.append(" GLOB ?");
    tempBuilder.append(name);
    query.second.add(tempBuilder.toString());
    tempBuilder.setLength(0);
  }

  /**
   * Builds the column map used for writes. NAME_LOWER is derived with the default locale. CATEGORY
   * holds the enum name that PanelCategory gives for this file. EXTRAS may be null if
   * serialization fails.
   */
  private static EnumMap<IndexColumns.Column, Object> toValueMap(FileInfo info) {
    EnumMap<IndexColumns.Column, Object> map = Maps.newEnumMap(IndexColumns.Column.class);
    map.put(IndexColumns.Column.URI, info.uri());
    map.put(IndexColumns.Column.PARENT, info.getParent());
    map.put(IndexColumns.Column.NAME, info.name);
    map.put(IndexColumns.Column.NAME_LOWER, info.name.toLowerCase(Locale.getDefault()));
    map.put(IndexColumns.Column.MIMETYPE, info.mimetype);
    map.put(IndexColumns.Column.PATH, info.path);
    map.put(IndexColumns.Column.SIZE, info.size);
    map.put(IndexColumns.Column.LAST_MODIFIED, info.lastModified);
    map.put(IndexColumns.Column.IS_DIR, info.isDir);
    map.put(IndexColumns.Column.IS_FILE, info.isFile);
    map.put(IndexColumns.Column.EXISTS, info.exists);
    map.put(IndexColumns.Column.IS_HIDDEN, info.hidden);
    map.put(IndexColumns.Column.PERMISSIONS, packPermissions(info.permissions));
    map.put(IndexColumns.Column.EXTRAS, serializeExtras(info.extras));
    map.put(IndexColumns.Column.CATEGORY, PanelCategory.getCategory(info).name());
    return map;
  }

  /**
   * count 3 gives " IN (?,?,?)", and a count of zero or less gives " IN ()". The caller must bind
   * exactly count arguments.
   */
  static void appendInPlaceholders(StringBuilder builder, int count) {
    builder.append(" IN (");

    int index = 0;
    if(count > 0) {
      do {
        builder.append('?');
        ++index;
        if(index < count) builder.append(',');
      } while(index < count);
    }

    builder.append(')');
  }

  /**
   * Registers job 1001 to run IndexJobService once a day, and only while the device is idle and
   * charging. Scheduling again with the same id replaces the pending job.
   */
  public static void scheduleIndexJob(Context ctx) {
    JobScheduler jobScheduler = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    if (jobScheduler != null) jobScheduler.schedule(new JobInfo.Builder(1001, new ComponentName(ctx, IndexJobService.class)).setPeriodic(TimeUnit.DAYS.toMillis(1)).setRequiresDeviceIdle(true).setRequiresCharging(true).build());
  }

  /**
   * Columns are read by Column.getIndex() positions, not by name lookup, so the cursor must have
   * the table's columns in that order, as the SELECT * from buildQuery does. Integer flags are
   * turned into booleans with BoolUtils.fromInt.
   */
  private static FileInfo readFileInfo(Cursor cursor, FileInfo.FileInfoBuilder builder) {
    if(builder == null) {
      builder = FileInfo.builder();
    }

    builder.setUri(Uri.parse(cursor.getString(Column.URI.getIndex())));
    builder.name = cursor.getString(Column.NAME.getIndex());
    builder.mimetype = MimeType.parse(cursor.getString(Column.MIMETYPE.getIndex()));
    builder.path = cursor.getString(Column.PATH.getIndex());
    builder.size = cursor.getLong(Column.SIZE.getIndex());
    builder.lastModified = cursor.getLong(Column.LAST_MODIFIED.getIndex());
    builder.isDir = com.bramerel.filebrowser.filemanagers.util.BoolUtils.fromInt(cursor.getInt(Column.IS_DIR.getIndex()));
    builder.isFile = com.bramerel.filebrowser.filemanagers.util.BoolUtils.fromInt(cursor.getInt(Column.IS_FILE.getIndex()));
    builder.exists = com.bramerel.filebrowser.filemanagers.util.BoolUtils.fromInt(cursor.getInt(Column.EXISTS.getIndex()));
    builder.hidden = com.bramerel.filebrowser.filemanagers.util.BoolUtils.fromInt(cursor.getInt(Column.IS_HIDDEN.getIndex()));

    String packedPermissions = cursor.getString(Column.PERMISSIONS.getIndex());
    // A blank permissions string gives no permissions, never those of the previous row.
    if(packedPermissions.trim().length() > 0) {
      builder.permissions = unpackPermissions(packedPermissions);
    } else {
      builder.permissions = EnumSet.noneOf(Permission.class);
    }

    // A null blob gives an empty map, and extras are set in both branches so a reused builder
    // never keeps the previous row's extras.
    byte[] extrasBytes = cursor.getBlob(Column.EXTRAS.getIndex());
    if(extrasBytes != null) {
      builder.extras = deserializeExtras(extrasBytes);
    } else {
      builder.extras = ImmutableMap.of();
    }
    return builder.build();
  }

  /**
   * Returns the SQL text and its bind arguments; every '?' appended here is paired with an
   * argument added in the same order. Target terms are ORed inside one group, and each non-empty
   * filter list adds its own ANDed group. The targets must not be empty, because the first next()
   * call is made unconditionally.
   */
  static Pair<StringBuilder, ArrayList<String>> buildQuery(TargetHolder targets, SearchCriteria criteria) {
    Pair<StringBuilder, ArrayList<String>> query = Pair.create(new StringBuilder(300), new ArrayList<String>());
    StringBuilder tempBuilder = new StringBuilder(100);
    query.first.append("SELECT * FROM file_index WHERE (");

    Iterator<Uri> targetIt = targets.getTargets().iterator();
    while(true) {
      // Runs the body at least once and breaks before adding " OR " after the last target.
      Uri target = targetIt.next();
      // A recursive target matches a PARENT that is its URI or starts with its URI and a path
      // separator, so PARENT matches any path below it. A non-recursive target matches only
      // direct children.
      if(criteria.isRecursive(target)) {
        query.first.append('(');
        appendParentEquals(query.first);
        query.first.append(" OR substr(").append(IndexColumns.Column.PARENT.columnName).append(", 1, length(?))=?)");
        tempBuilder.append(target);
        if(tempBuilder.charAt(tempBuilder.length() - 1) != '/') {
          tempBuilder.append('/');
        }
        // Three arguments, in placeholder order: the exact PARENT, the value fed to length(), and
        // the prefix it is compared with.
        query.second.add(target.toString());
        query.second.add(tempBuilder.toString());
        query.second.add(tempBuilder.toString());
        tempBuilder.setLength(0);
      } else {
        appendParentEquals(query.first);
        query.second.add(target.toString());
      }

      // Each target term also leaves out the target row itself and rows whose EXISTS is 0. Because
      // SQL AND binds tighter than OR, these conditions stay with their own target when the terms
      // are joined by " OR ".
      query.first.append(" AND ").append(IndexColumns.Column.URI.columnName).append("!=?");
      query.first.append(" AND ").append(IndexColumns.Column.EXISTS.columnName).append("!=").append(0);
      query.second.add(target.toString());
      if(!targetIt.hasNext()) {
        break;
      }
      query.first.append(" OR ");
    }

    // Closes the target group, so every filter below applies to rows from any of the targets.
    query.first.append(')');
    Iterator<String> nameInclude;
    // Include patterns are ORed, so a row passes if its name matches any of them.
    if(!criteria.getNameInclude().isEmpty()) {
      query.first.append(" AND (");
      nameInclude = criteria.getNameInclude().iterator();

      while(true) {
        appendNameClause(query, nameInclude.next(), false, criteria.isCaseInsensitive(), tempBuilder);
        if(!nameInclude.hasNext()) {
          query.first.append(')');
          break;
        }

        query.first.append(" OR ");
      }
    }

    // Exclude patterns are joined with AND around NOT GLOB, so a row passes only if its name
    // matches none of them. The iterator variable nameInclude is reused here and for the directory
    // lists.
    if(!criteria.getNameExclude().isEmpty()) {
      query.first.append(" AND (");
      nameInclude = criteria.getNameExclude().iterator();

      while(true) {
        appendNameClause(query, nameInclude.next(), true, criteria.isCaseInsensitive(), tempBuilder);
        if(!nameInclude.hasNext()) {
          query.first.append(')');
          break;
        }

        query.first.append(" AND ");
      }
    }

    // Directory filters match GLOB patterns against the PARENT column, ORed for include and ANDed
    // with NOT for exclude, in the same way as the name filters.
    if(!criteria.getDirInclude().isEmpty()) {
      query.first.append(" AND (");
      nameInclude = criteria.getDirInclude().iterator();

      while(true) {
        appendParentClause(query, nameInclude.next(), false, criteria.isCaseInsensitive(), tempBuilder);
        if(!nameInclude.hasNext()) {
          query.first.append(')');
          break;
        }

        query.first.append(" OR ");
      }
    }

    if(!criteria.getDirExclude().isEmpty()) {
      query.first.append(" AND (");
      nameInclude = criteria.getDirExclude().iterator();

      while(true) {
        appendParentClause(query, nameInclude.next(), true, criteria.isCaseInsensitive(), tempBuilder);
        if(!nameInclude.hasNext()) {
          query.first.append(')');
          break;
        }

        query.first.append(" AND ");
      }
    }

    Iterator<MimeType> it;
    // MIME patterns get no case folding, whatever isCaseInsensitive returns.
    if(!criteria.getMimeInclude().isEmpty()) {
      query.first.append(" AND (");
      it = criteria.getMimeInclude().iterator();

      while(true) {
        appendMimeClause(query, it.next(), false);
        if(!it.hasNext()) {
          query.first.append(')');
          break;
        }

        query.first.append(" OR ");
      }
    }

    if(!criteria.getMimeExclude().isEmpty()) {
      query.first.append(" AND (");
      it = criteria.getMimeExclude().iterator();

      while(true) {
        appendMimeClause(query, it.next(), true);
        if(!it.hasNext()) {
          query.first.append(')');
          break;
        }

        query.first.append(" AND ");
      }
    }


    // Size ranges are stored as consecutive start/end pairs
    long[] mSizeInclude = criteria.getSizeInclude();
    // Each pair becomes an inclusive "SIZE BETWEEN ? AND ?" term, and the terms are ORed. For
    // example, {0, 1024, 1048576, 2097152} gives two terms. The array must have an even length, or
    // reading i + 1 goes past its end.
    if (!ArrayUtils.isEmpty(mSizeInclude)) {
      int dl = mSizeInclude.length;
      query.first.append(" AND (");

      for (int i = 0; i < dl; ) {
        long mSizeStart = mSizeInclude[i];
        long mSizeEnd = mSizeInclude[i + 1];

        query.first.append(IndexColumns.Column.SIZE.columnName).append(" BETWEEN ? AND ?");
        query.second.add(Long.toString(mSizeStart));
        query.second.add(Long.toString(mSizeEnd));
        i += 2;

        if (i < dl) {
          query.first.append(" OR ");
        } else {
          query.first.append(')');
        }
      }
    }

    // Date ranges are stored as consecutive start/end pairs
    long[] mDateInclude = criteria.getDateInclude();
    // Same pair handling as the size ranges, applied to LAST_MODIFIED.
    if (!ArrayUtils.isEmpty(mDateInclude)) {
      int dl = mDateInclude.length;
      query.first.append(" AND (");

      for (int i = 0; i < dl; ) {
        long dateStart = mDateInclude[i];
        long dateEnd = mDateInclude[i + 1];

        query.first.append(IndexColumns.Column.LAST_MODIFIED.columnName).append(" BETWEEN ? AND ?");
        query.second.add(Long.toString(dateStart));
        query.second.add(Long.toString(dateEnd));
        i += 2;

        if (i < dl) {
          query.first.append(" OR ");
        } else {
          query.first.append(')');
        }
      }
    }

    return query;
  }

  /**
   * Appends the ORDER BY clause for the given sort setting. Sort types not named in the switch
   * fall back to NAME_LOWER, so sorting by name ignores case. Any direction other than DESCENDING
   * sorts ascending.
   */
  static void appendOrderBy(StringBuilder builder, ISort sorting) {
    builder.append(" ORDER BY ");
    // The sort direction is appended only after the main key, so the directory key is always
    // descending (directories, stored as 1, first).
    if(sorting.getShowDirFirst()) {
      builder.append(IndexColumns.Column.IS_DIR.columnName);
      builder.append(" DESC");
      builder.append(',').append(' ');
    }

    switch (sorting.getSortType()) {
      case DATE:
        builder.append(IndexColumns.Column.LAST_MODIFIED.columnName);
        break;
      case SIZE:
        builder.append(IndexColumns.Column.SIZE.columnName);
        break;
      case MIMETYPE:
        builder.append(IndexColumns.Column.MIMETYPE.columnName);
        break;
      case LOCATION:
        builder.append(IndexColumns.Column.URI.columnName);
        break;
      default:
        builder.append(IndexColumns.Column.NAME_LOWER.columnName);
    }


    switch (sorting.getSortDirection()) {
      case DESCENDING:
        builder.append(" DESC");
        break;
      default:
        builder.append(" ASC");
    }
  }

  /**
   * A limit of zero or less adds nothing, leaving the result unbounded.
   */
  static void appendLimit(StringBuilder output, SearchCriteria criteria) {
    int limit = criteria.getLimit();
    if (limit > 0) {
      output.append(" LIMIT ");
      output.append(limit);
    }
  }

  /**
   * Matches the given GLOB pattern against the PARENT column. In case-insensitive mode the column
   * goes through SQL lower() and the pattern is lower-cased in Java with the default locale. The
   * shared tempBuilder is reset afterwards, as in appendNameClause.
   */
  private static void appendParentClause(Pair<StringBuilder, ArrayList<String>> query, String extension, boolean negate, boolean isCaseInsensitive, StringBuilder tempBuilder) {
    if (isCaseInsensitive) {
      query.first.append(" lower(");
      query.first.append(IndexColumns.Column.PARENT.columnName);
      query.first.append(")");
      extension = extension.toLowerCase(Locale.getDefault());
    } else {
      query.first.append(IndexColumns.Column.PARENT.columnName);
    }

    if(negate) query.first.append(" NOT");

    query.first.append(" GLOB ?");
    tempBuilder.append(extension);
    query.second.add(tempBuilder.toString());
    tempBuilder.setLength(0);
  }

  /**
   * The MimeType's toString() is used directly as the GLOB pattern, so any '*' in it acts as a
   * wildcard.
   */
  private static void appendMimeClause(Pair<StringBuilder, ArrayList<String>> query, MimeType mimetype, boolean negate) {
    query.first.append(IndexColumns.Column.MIMETYPE.columnName);
    if(negate) query.first.append(" NOT");
    query.first.append(" GLOB ?");
    query.second.add(mimetype.toString());
  }

  /**
   * Adds only the placeholder; the caller must add the matching argument.
   */
  private static void appendParentEquals(StringBuilder builder) {
    builder.append(IndexColumns.Column.PARENT.columnName);
    builder.append("=?");
  }

  /**
   * Builds "URI IN (?,...)" for count URIs, which the caller must bind in the same order.
   */
  static void appendUriIn(StringBuilder builder, int count) {
    builder.append(IndexColumns.Column.URI.columnName);
    appendInPlaceholders(builder, count);
  }

  /**
   * Writes the map with Java serialization for the EXTRAS blob. Any IOException, such as a
   * non-serializable value, is logged and gives null. readFileInfo later reads a null blob as an
   * empty map. Both streams are closed in finally, and close errors are only logged.
   */
  private static byte[] serializeExtras(Map<String, String> map) {
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    ObjectOutputStream oos = null;

    byte[] bytes;
    try {
      oos = new ObjectOutputStream(byteStream);
      oos.writeObject(map);
      oos.flush();
      byteStream.flush();
      bytes = byteStream.toByteArray();
      return bytes;
    } catch(IOException ex) {
      Logs.warn(IndexUtil.class, ex);
      bytes = null;
    } finally {
      try {
        byteStream.close();
        if(oos != null) oos.close();
      } catch(IOException ex) {
        Logs.error(IndexUtil.class, ex);
      }
    }

    return bytes;
  }

  /**
   * Reads the map back from a serialized blob. Any failure, such as corrupt bytes or a class that
   * can't be loaded, is logged and gives an empty immutable map, so a bad blob never stops the row
   * from loading.
   */
  private static Map<String, String> deserializeExtras(byte[] src) {
    Map mappings;
    ByteArrayInputStream byteStream = new ByteArrayInputStream(src);
    ObjectInputStream ois = null;

    try {
      ois = new ObjectInputStream(byteStream);
      mappings = (Map)ois.readObject();
      return mappings;
    } catch(Exception ex) {
      Logs.warn(IndexUtil.class, ex, "Error deserializing extras");
      mappings = ImmutableMap.of();
    } finally {
      Closeables.closeQuietly(byteStream);
      Closeables.closeQuietly(ois);
    }

    return mappings;
  }

  /**
   * An empty set packs to "", which readFileInfo reads back as no permissions. The result
   * round-trips only while Permission.toString() returns the constant name, because unpacking uses
   * valueOf.
   */
  private static String packPermissions(Set<Permission> permissions) {
    return PERMISSION_JOINER.join(permissions);
  }

  /**
   * Null or empty input gives an empty set. An unknown name makes valueOf throw, and the exception
   * is caught and logged. Names before the bad token are kept and the rest are dropped, so
   * "A;BOGUS;B" gives only A.
   */
  private static EnumSet<Permission> unpackPermissions(String packedPermissions) {
    EnumSet<Permission> permissions = EnumSet.<Permission>noneOf(Permission.class);
    if(Strings.isNullOrEmpty(packedPermissions)) return permissions;

    try {
      Iterable<String> split = PERMISSION_SPLITTER.split(packedPermissions);

      for(String perm : split) {
        permissions.add(Permission.valueOf(perm));
      }
    } catch(Exception ex) {
      Logs.warn(IndexUtil.class, ex, "Error trying to unpack permissions");
    }

    return permissions;
  }

  public static void startIndexJob() {
    IndexJobService.cancelIndexJob();
  }

  /**
   * Looks through the pending jobs for id 1001, and reports false when there is no scheduler
   * service.
   */
  public static boolean isIndexJobScheduled(Context ctx) {
    boolean scheduled = false;
    JobScheduler jobScheduler = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    if (jobScheduler != null) {
      List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
      for (JobInfo job : jobs) {
        if (job.getId() == 1001) {
          scheduled = true;
          break;
        }
      }
    }
    return scheduled;
  }

  /**
   * Indexes the tree under one URI and logs the start, the outcome and the elapsed time. The value
   * of stopped comes from indexTree; a missing node or a DocumentFileException sets it to false.
   * true is logged as "Finished" and false as "Stopped". Elapsed time is printed with %f, so 1500
   * ms shows as 1.500000 seconds.
   */
  public static void indexUri(AsyncTask task, Uri uri) {
    boolean stopped;
    long startTime = System.currentTimeMillis();
    IndexLogger.logMessage(String.format(Locale.CANADA, "--> Starting search for Uri %s", uri.toString()));
    Logs.debug("IndexUtil", String.format(Locale.CANADA, "--> Starting search for Uri %s", uri.toString()));
    new CloudAccount(uri).setRecursive(true);

    try {
      FileNode targetNode = FileSystemManager.getInstance().getNode(uri);
      if(targetNode != null) {
        // Access to the URI is checked before the tree walk begins.
        targetNode.getFileSystem().checkAccess(uri);
        stopped = targetNode.indexTree(task);
      } else {
        stopped = false;
      }
    } catch (DocumentFileException e) {
      Logs.error("IndexUtil", e.getMessage(), e);
      IndexLogger.logMessage(String.format(Locale.CANADA, "--- Indexing caught an exception: %s", e.getMessage()));
      stopped = false;
    }

    long endTime = System.currentTimeMillis();
    IndexLogger.logMessage(String.format(Locale.CANADA, "<-- %s search for Uri %s in %f seconds", (stopped ? "Finished" : "Stopped"), uri.toString(), (endTime - startTime) / 1000.0D));
    Logs.debug("IndexUtil", String.format(Locale.CANADA, "<-- %s search for Uri %s in %f seconds", (stopped ? "Finished" : "Stopped"), uri.toString(), (endTime - startTime) / 1000.0D));
  }
}

/*
 * Static helpers for android Uri objects. They cover comparison (path segments, scheme plus
 * authority, decoded-and-reparsed form) and parent navigation, including stepping out of a zip
 * archive whose authority holds the archive's own Uri. They also parse queries and fragments into
 * JsonObject, classify Uris by scheme, register observers and send change notifications, and
 * resolve content Uris to real file paths through ContentResolver queries. Several helpers
 * compose: sameLocation uses sameSchemeAndAuthority and samePathSegments, equalsNormalized uses
 * reparseDecoded and parseUriSafe, and queryToJson uses queryParamNames. registerObserver and
 * notifyUriChanged apply the same rewrite for authority-less Uris, so observers receive the
 * matching notifications.
 */
package com.bramerel.filebrowser.filemanagers.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.AccountFileSystem;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.json.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.Logs;
import unnamed.SmbFileSystem;
import unnamed.ZipFileSystem;

/**
 * Helper class to deal with {@link android.net.Uri} objects.
 */
public final class UriUtils {

  /**
   * Throwing blocks instantiation even through reflection.
   */
  private UriUtils() {
    throw new UnsupportedOperationException();
  }


  public static void registerObserver(Context context, Uri uri, boolean notifyForDescendents, ContentObserver observer) {
    // An authority-less Uri gets the app package as its authority, matching the rewrite in
    // notifyUriChanged.
    Uri registerUri = TextUtils.isEmpty(uri.getAuthority())
            ? uri.buildUpon().authority(ASTRO.getInstance().getPackageName()).build()
            : uri;
    context.getContentResolver().registerContentObserver(registerUri, notifyForDescendents, observer);
  }


  /**
   * Converts a relative Uri to a file Uri and returns it.
   */
  public static Uri cleanseUri(Uri uri) {
    Logs.info(UriUtils.class, "verifiyExternalUri");
    validateUri(uri);
    // A relative Uri (no scheme) is rebuilt with the "file" scheme and an empty authority, keeping
    // its path.
    if (uri != null && uri.isRelative()) {
      Logs.verbose(UriUtils.class, "Uri is relative; converting to file uri");
      uri = uri.buildUpon().scheme("file").authority("").build();
    }
    Logs.verbose(UriUtils.class, "Cleansed uri: ", uri);
    validateUri(uri);
    return uri;
  }

  /**
   * Verifies all path segments of the Uri's are equal.
   */
  public static boolean samePathSegments(Uri a, Uri b) {
    List<String> pathSegmentsA = a.getPathSegments();
    List<String> pathSegmentsB = b.getPathSegments();

    // Comparing sizes first keeps the loop from indexing past the shorter list.
    if (pathSegmentsA.size() != pathSegmentsB.size()) return false;

    for (int i = 0; i < pathSegmentsA.size(); i++) {
      if (!pathSegmentsA.get(i).equals(pathSegmentsB.get(i))) return false;
    }

    return true;
  }

  /**
   * reparseDecoded 方法消除 Uri 中的编码差异。
   * 使用 equalsNormalized 可以判断两个 Uri 在语义上是否相同，即使它们在内部表示上有些许差异
   */
  public static boolean equalsNormalized(Uri a, Uri b) {
    // Decoding then reparsing makes "a%20b" and "a b" compare equal, because both reparse to the
    // same string.
    return reparseDecoded(a).equals(reparseDecoded(b));
  }

  // 只保留 scheme、authority 和路径段，去掉查询参数和片段
  public static Uri withoutQuery(Uri uri) {
    Uri.Builder builder = new Uri.Builder();
    builder.scheme(uri.getScheme());
    // An absent authority becomes an empty string; the query and fragment are never copied over.
    builder.authority(Strings.nullToEmpty(uri.getAuthority()));
    for (String segment : uri.getPathSegments()) {
      builder.appendPath(segment);
    }
    return builder.build();
  }

  // 用于判断两个 Uri 是否在同一位置：scheme、authority 和各路径段都相同。
  public static boolean sameLocation(Uri a, Uri b) {
    return sameSchemeAndAuthority(a, b) && samePathSegments(a, b);
  }

  public static Optional<Uri> findParent(Uri base) {
    Uri parentUri = parentUri(base);

    // parentUri returns its input unchanged when there are no segments, and that case is detected
    // by string equality.
    if (parentUri.toString().equals(base.toString())) {
      // trying going to parent of what the zip/tar was on
      // hacky
      if (base.getScheme().equals("zip")) {
        parentUri = parentUri(Uri.parse(base.getAuthority()));
      } else {
        // A non-zip root has no parent.
        return Optional.absent();
      }
    }
    return Optional.of(parentUri);
  }

  public static Uri parentUri(Uri base) {
    List<String> segments = base.getPathSegments();
    if (segments.isEmpty()) {
      return base;
    } else {
      Uri.Builder b = new Uri.Builder();
      b.scheme(base.getScheme());
      b.authority(Strings.nullToEmpty(base.getAuthority()));
      // keep the account id
      if (base.getScheme().equals("googledrive")) {
        AccountFileSystem.appendAccount(b, base.getQueryParameter("account"));
      }
      // Rebuilds the path from all segments but the last, so "/a/b/c" becomes "/a/b".
      b.path("/");
      int limit = segments.size();
      for (int i = 0; i < limit - 1; ++i) {
        b.appendPath(segments.get(i));
      }

      return b.build();
    }
  }

  /**
   * Walks the encoded query pair by pair on '&', takes each name up to '=' or the pair's end, then
   * decodes it. The LinkedHashSet keeps first-seen order and drops repeats, so "a=1&b&a=2" gives
   * {a, b}. An empty query still adds "" once, because the do-while body runs before the test.
   */
  public static Set<String> queryParamNames(Uri uri) {
    String query = uri.getEncodedQuery();
    if (query == null) return Collections.emptySet();

    Set<String> names = new LinkedHashSet<>();
    int start = 0;

    do {
      int next = query.indexOf('&', start);
      int end = (next == -1) ? query.length() : next;

      int separator = query.indexOf('=', start);
      // An '=' found past this pair's end belongs to a later pair, so the whole pair is taken as
      // the name.
      if (separator > end || separator == -1) {
        separator = end;
      }

      String name = query.substring(start, separator);
      names.add(Uri.decode(name));

      // Move start to end of name.
      start = end + 1;
    } while (start < query.length());

    return Collections.unmodifiableSet(names);
  }

  public static boolean isSmbUri(Uri uri) {
    return uri != null && ("smb".equals(uri.getScheme()) || "cifs".equals(uri.getScheme()));
  }

  public static boolean isCloudUri(Uri source) {
    String scheme = source.getScheme();
    if ("googledrive".equals(scheme)) {
      return true;
    }
    if ("box".equals(scheme)) {
      return true;
    }
    if ("dropbox".equals(scheme)) {
      return true;
    }
    if ("onedrive".equals(scheme)) {
      return true;
    }
    if (isFacebookUri(source)) {
      return true;
    }
    return false;
  }

  public static boolean isFacebookUri(Uri source) {
    String scheme = source.getScheme();
    if ("facebook".equals(scheme)) {
      return true;
    }
    return false;
  }

  public static boolean hasKnownScheme(Uri uri) {
    if (uri == null) {
      return false;
    }
    String scheme = uri.getScheme();
    return SmbFileSystem.SCHEMES.contains(scheme);
  }

  public static boolean isSpecialUri(Uri uri) {
    return ZipFileSystem.scheme.equals(uri.getScheme());
  }

  public static void notifyUriChanged(Uri uri) {
    Uri notifyUri = TextUtils.isEmpty(uri.getAuthority())
            ? uri.buildUpon().authority(ASTRO.getInstance().getPackageName()).build()
            : uri;
    ASTRO.getInstance().getContentResolver().notifyChange(notifyUri, null);
  }

  public static JsonObject queryToJson(Uri uri) {
    JsonObject o = new JsonObject();
    // getQueryParameter returns the first value when a name repeats.
    for (String queryKey : queryParamNames(uri)) {
      o.put(queryKey, uri.getQueryParameter(queryKey));
    }
    return o;
  }

  public static JsonObject fragmentToJson(Uri uri) {
    JsonObject o = new JsonObject();
    String params = uri.getFragment();
    // Each "k=v" part is split at the first '='; a part with no '=' maps to "". URLDecoder also
    // turns '+' into a space.
    for (String part : TextUtils.split(params, "&")) {
      int index = part.indexOf("=");
      String key = index == -1 ? part : part.substring(0, index);
      String value = index == -1 ? "" : part.substring(index + 1);
      try {
        key = URLDecoder.decode(key, Charset.defaultCharset().name());
        value = URLDecoder.decode(value, Charset.defaultCharset().name());
      } catch (UnsupportedEncodingException e) {
        Logs.wtf(UriUtils.class, e);
        // The checked exception is rethrown unchecked.
        throw Throwables.propagate(e);
      }
      o.put(key, value);
    }
    return o;
  }

  /**
   * auth@host/path -> {@code auth @ host}
   * <p/>
   * path/to/resource -> {@code path/to/resource}
   */
  public static String describeUri(Uri uri) {
    String userInfo = uri.getUserInfo();
    String host = uri.getHost();
    String authority = uri.getAuthority();
    String path = uri.getPath();

    if (!Strings.isNullOrEmpty(userInfo) && !Strings.isNullOrEmpty(host)) {
      return userInfo + " @ " + host;
    } else if (!Strings.isNullOrEmpty(authority)) {
      return authority;
    } else {
      return path;
    }
  }

  public static Uri reparseDecoded(Uri uri) {
    // parseUriSafe returns Uri.EMPTY instead of throwing when parsing hits a NullPointerException.
    return parseUriSafe(Uri.decode(uri.toString()));
  }

  public static boolean sameSchemeAndAuthority(Uri a, Uri b) {
    // TODO: actually compare properly, not via string comparison.
    String authA = a.getScheme() + a.getAuthority();
    // Plain string concatenation, so a null scheme or authority becomes the text "null" on both
    // sides.
    String authB = b.getScheme() + b.getAuthority();
    return authA.equals(authB);
  }


  public static String getCloudName(Context context, Uri uri) {
    String authority = "";
    if (uri.getScheme() != null) {
      // Matches with contains; any other scheme yields "".
      if (uri.getScheme().contains("googledrive")) {
        authority = context.getString(R.string.google_drive);
      } else if (uri.getScheme().contains("dropbox")) {
        authority = context.getString(R.string.dropbox);
      }
    }
    return authority;
  }


  /**
   * Returns true if {@code a} is a path prefix of {@code b}.
   * <p/>
   * Ie, "/sdcard/foo" is a prefix of "/sdcard/foo/bar", and "/sdcard/foo" is a prefix of itself.
   */
  public static boolean isPathPrefix(Uri a, Uri b) {
    if (!sameSchemeAndAuthority(a, b)) return false;

    List<String> pathsA = a.getPathSegments();
    List<String> pathsB = b.getPathSegments();

    // A shorter b cannot start with all of a's segments.
    if (pathsB.size() < pathsA.size()) return false;

    boolean isPrefix = true;

    for (int i = 0; i < pathsA.size(); i++) {
      if (!pathsA.get(i).equals(pathsB.get(i))) isPrefix = false;
    }

    return isPrefix;
  }

  public static boolean isChildOf(Uri parent, Uri child) {
    List<String> parentSegments = parent.getPathSegments();
    List<String> childSegments = child.getPathSegments();

    // Needs exactly one more segment than the parent; scheme and authority are not compared.
    if (childSegments.size() != parentSegments.size() + 1) return false;

    for (int i = 0; i < parentSegments.size(); i++) {
      if (!parentSegments.get(i).equals(childSegments.get(i))) return false;
    }

    return true;
  }

  public static Uri buildUri(String scheme, Uri account, String path) {
    Uri.Builder builder = new Uri.Builder();
    // Every caller passes an empty scheme for an archive's root: the zip file system's scheme.
    builder.scheme(scheme.isEmpty() ? ZipFileSystem.scheme : scheme);
    // The account Uri's full string becomes the authority, which findParent reads back for zip
    // Uris.
    builder.authority(account.toString());
    builder.path(path);
    return builder.build();
  }

  public static List<Uri> toUris(Collection<FileInfo> fileList) {
    List<Uri> uriList = new ArrayList<>();
    for (FileInfo file : fileList) {
      uriList.add(file.uri());
    }
    return uriList;
  }

  public static Uri parseUriSafe(String uri) {
    Uri result = Uri.EMPTY;
    try {
      // A NullPointerException from parsing, for example a null string, leaves the result as
      // Uri.EMPTY.
      result = Uri.parse(uri);
    } catch (NullPointerException e) {
      Logs.error("UriUtils", e.getMessage(), e);
    }
    return result;
  }

  /**
   * 优先判断传入的uri是否在uris中，如果不在，再判断类似uri在uris中的index。
   */
  public static int indexOfUri(List<Uri> uris, Uri uri) {
    // Exact equality is tried first. Otherwise the index of the first normalized match is
    // returned, or -1 if there is none.
    int index = uris.indexOf(uri);
    if(index != -1) return index;

    for(Uri srcUri : uris) {
      if(UriUtils.equalsNormalized(srcUri, uri)) {
        index = uris.indexOf(srcUri);
        break;
      }
    }
    return index;
  }

  /**
   * 用于获取特殊类型的真实物理路径文件
   */
  public static Uri resolveFileUri(Context context, Uri uri) {
    // Only content Uris on KitKat or later are resolved; anything else is returned unchanged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && "content".equals(uri.getScheme())) {
      String authority = uri.getAuthority();
      String path = null;
      String selection = null;
      String[] selectionArgs = null;
      String[] projection = null;
      Uri contentUri = uri;
      //是否需要通过查询获取路径
      boolean needTransfer = true;
      if (DocumentsContract.isDocumentUri(context, uri)) {
        // 分享的是文档类型Uri
        String documentId = DocumentsContract.getDocumentId(uri);
        // Document ids take the form "type:id". For example, "image:42" selects the images table
        // with selection "_id=?" and the argument "42".
        String[] split = documentId.split(":");
        String type = split[0];
        if (authority.equals("com.android.providers.media.documents")
                || authority.equals("com.android.providers.downloads.documents")) {
          selectionArgs = split.length > 1 ? new String[]{split[1]} : null;
          switch (type) {
            case "image":
              contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
              break;
            case "video":
              contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
              break;
            case "audio":
              contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
              break;
            case "raw":
              // For "raw" documents, the part after the colon is already a path, so no query is
              // made.
              path = split[1];
              needTransfer = false;
              break;
          }
        }
        selection = selectionArgs != null ? MediaStore.MediaColumns._ID + "=?" : null;
      } else if (!authority.equals("downloads")) {
        selection = null;
      }

      Cursor cursor = null;
      try {
        if (needTransfer) {
          // The "_data" column holds the file path; only the first row is read.
          projection = new String[]{"_data"};
          cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
          if (cursor != null && cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
          }
        }
      } catch (Exception e) {
        // Any query failure is logged, and the original Uri is returned.
        Logs.verbose("UriUtils", e.getMessage());
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      if (path != null) {
        // The result is a scheme-less Uri; cleanseUri is the helper that turns such relative Uris
        // into file Uris.
        uri = parseUriSafe(path.replaceAll(" ", "%20"));//将路径中的空格编码一下
      }
    }
    return uri;
  }

  // 目前不做任何校验
  public static void validateUri(Uri uri) {}

}

/*
 * Keeps thumbnail files in one directory, named after their keys. The single instance picks the
 * first directory available among external files "thumbs", the external cache and the internal
 * cache. getCachedFile and remove map a key to its file, and after any delete the directory
 * listing is reloaded, sorted oldest-modified first.
 */
package com.bramerel.filebrowser.filemanagers.gui;

import com.bramerel.filebrowser.filemanagers.ASTRO;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import unnamed.Logs;

public class ThumbnailCache {

  public static class LastModifiedComparator implements Comparator<File> {
    @Override public int compare(final File lhs, final File rhs) {
      final long lastModified = lhs.lastModified();
      final long lastModified2 = rhs.lastModified();
      // Compares explicitly instead of subtracting, so a large gap between two long timestamps
      // cannot overflow.
      return lastModified < lastModified2 ? -1 : (lastModified > lastModified2 ? 1 : 0);
    }

  }

  private static ThumbnailCache instance;

  public static ThumbnailCache getInstance() {
    if (instance == null) {
			instance=new ThumbnailCache();
		}
    return instance;
  }

  /**
   * The file name is the key's String.hashCode in decimal; for example, "a" has hash 97 and is
   * stored as "97".
   */
  private static String hashKey(final String key) {
    return  ""+key.hashCode();

  }
  private File[] cachedFiles;
  private File cacheDir = ASTRO.get().getExternalFilesDir("thumbs");

  /**
   * The cacheDir field initializer runs before this body, so each fallback applies only when the
   * earlier directory is unavailable.
   */
  private ThumbnailCache() {
    if (cacheDir == null) {
        cacheDir = ASTRO.get().getExternalCacheDir();
    }
    if (cacheDir == null) {
        cacheDir = ASTRO.get().getCacheDir();
    }
    loadCacheFiles();
  }

  public boolean remove(final String key) {
    final File cacheFile = getCachedFile(key);
    if (cacheFile == null) { return false; }
    final boolean result = cacheFile.delete();
    loadCacheFiles();
    return result;
  }

  private void loadCacheFiles() {

    if (cacheDir == null) {
      Logs.error(this, "Cache could not be created");
      return;
    }

    // create the cache directory
    if (!cacheDir.exists()) {
      // A missing directory is created, and cachedFiles keeps its earlier value.
      cacheDir.mkdirs();
    } else {
      cachedFiles = cacheDir.listFiles();
      Arrays.sort(cachedFiles, new LastModifiedComparator());
      for (final File f : cachedFiles) {
        f.length();
      }
    }
  }

  public File getCachedFile(final String key) {
    if (cacheDir == null) { return null; }

    final File possibleFile = new File(cacheDir, hashKey(key));
    // Returns null both when there is no cache directory and when no file exists for the key.
    if (possibleFile.exists()) { return possibleFile; }
    return null;
  }
}

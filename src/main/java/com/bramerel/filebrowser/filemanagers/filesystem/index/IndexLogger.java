/*
 * Static logMessage hook for indexing code; its body is empty.
 */
package com.bramerel.filebrowser.filemanagers.filesystem.index;

public class IndexLogger {
  public IndexLogger() {}

  public static void logMessage(String msg) {
  }

}

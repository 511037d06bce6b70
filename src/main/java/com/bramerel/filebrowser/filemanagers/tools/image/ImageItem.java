/*
 * Contract each image page offers the viewer: uri, readiness, rotation, description.
 */
package com.bramerel.filebrowser.filemanagers.tools.image;

import android.net.Uri;

public interface ImageItem {
  Uri getUri();

  boolean isReady();

  void rotate(float degrees);

  String getDescription();
}

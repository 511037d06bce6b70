/*
 * Events image pages report to the viewer: description, tap, current page.
 */
package com.bramerel.filebrowser.filemanagers.tools.image;

import androidx.fragment.app.Fragment;

public interface ViewerCallback {
  void onDescriptionReady(String desc);

  void onSingleTap();

  void onPrimaryFragment(Fragment fragment);
}

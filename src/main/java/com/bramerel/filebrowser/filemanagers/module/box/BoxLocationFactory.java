/*
 * Builds the Box entry listed before any Box account is linked; it names NewBoxLocationActivity as
 * its component, and BoxFileSystem.logOut registers it again when an account is removed.
 */
package com.bramerel.filebrowser.filemanagers.module.box;

import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.FileIcons;
import com.bramerel.filebrowser.filemanagers.util.ResourceStrings;

import unnamed.LocationShortcut;
import unnamed.MimeType;
import unnamed.SearchConfig;

public class BoxLocationFactory {

  /** The Box template shown until an account is linked. */
  public static LocationShortcut createLocationEntry(long timestamp) {
    LocationShortcut shortcut = new LocationShortcut(SearchConfig.SearchType.DEFAULT,
        SearchConfig.SearchType.NAV_LOCATIONS, SearchConfig.SearchType.CLOUD);
    shortcut.setComponent(NewBoxLocationActivity.class);

    shortcut.setLabelName(ResourceStrings.getString(R.string.box));
    shortcut.setIconType(FileIcons.IconType.BOX);
    shortcut.setHomeScreenIconResId(FileIcons.IconType.IC_BOX);
    shortcut.setEditable(true);
    shortcut.setTimeStamp(timestamp);
    shortcut.setType(MimeType.DIRECTORY.toString());
    shortcut.addTarget(Uri.parse("box:///"));
    // NewBoxLocationActivity reads "show_file_panel" from its intent to decide whether to open the
    // new account after it is stored.
    shortcut.getExtras().putBoolean("show_file_panel", true);
    shortcut.getExtras().putBoolean("signup", true);

    return shortcut;
  }

}

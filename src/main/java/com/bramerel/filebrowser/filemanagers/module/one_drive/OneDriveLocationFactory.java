package com.bramerel.filebrowser.filemanagers.module.one_drive;

import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.FileIcons;
import com.bramerel.filebrowser.filemanagers.util.ResourceStrings;

import unnamed.LocationShortcut;
import unnamed.MimeType;
import unnamed.SearchConfig;

public class OneDriveLocationFactory {

  /** The OneDrive template that opens the sign-in activity until an account is linked. */
  public static LocationShortcut createLocationEntry(long timestamp) {
    LocationShortcut shortcut = new LocationShortcut(SearchConfig.SearchType.DEFAULT,
        SearchConfig.SearchType.NAV_LOCATIONS, SearchConfig.SearchType.CLOUD);
    shortcut.setComponent(NewOnedriveLocationActivity.class);

    shortcut.setLabelName(ResourceStrings.getString(R.string.onedrive));
    shortcut.setIconType(FileIcons.IconType.ONEDRIVE);
    shortcut.setHomeScreenIconResId(FileIcons.IconType.IC_ONE_DRIVE);
    shortcut.setEditable(true);
    shortcut.setTimeStamp(timestamp);
    shortcut.setType(MimeType.DIRECTORY.toString());
    shortcut.addTarget(Uri.parse("onedrive:///"));
    shortcut.getExtras().putBoolean("show_file_panel", true);
    shortcut.getExtras().putBoolean("signup", true);

    return shortcut;
  }

}

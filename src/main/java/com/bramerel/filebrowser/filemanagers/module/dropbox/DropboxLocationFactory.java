package com.bramerel.filebrowser.filemanagers.module.dropbox;

import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.FileIcons;
import com.bramerel.filebrowser.filemanagers.util.ResourceStrings;

import unnamed.LocationShortcut;
import unnamed.MimeType;
import unnamed.SearchConfig;

public class DropboxLocationFactory {

  public static LocationShortcut createLocationEntry(long timesatmp) {
    LocationShortcut shortcut = new LocationShortcut(SearchConfig.SearchType.DEFAULT,
        SearchConfig.SearchType.NAV_LOCATIONS, SearchConfig.SearchType.CLOUD);
    // This component class is what NewDropboxLocationActivity's ClassShortcutFilter matches, so
    // the placeholder is deleted once a real account shortcut is inserted.
    shortcut.setComponent(NewDropboxLocationActivity.class);


    shortcut.setLabelName(ResourceStrings.getString(R.string.dropbox));
    shortcut.setIconType(FileIcons.IconType.DROPBOX);
    shortcut.setEditable(true);
    shortcut.setTimeStamp(timesatmp);
    shortcut.setType(MimeType.DIRECTORY.toString());
    shortcut.addTarget(Uri.parse("dropbox:///"));
    shortcut.getExtras().putBoolean("show_file_panel",true);
    shortcut.getExtras().putBoolean("signup", true);

    return shortcut;
  }

}

/*
 * Declares no members; within these files only AppRestoreJob implements it, as a marker type.
 */
package com.bramerel.filebrowser.filemanagers.tools.app_manager;

public interface AppManagerMarker {
}

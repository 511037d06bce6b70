package com.bramerel.filebrowser.filemanagers.module.google.drive;

/**
 * Search queries ("q") of the Drive v2 files list.
 */
public final class DriveQuery {
    private DriveQuery() {
    }

    /**
     * The files in a folder that are not in the trash.
     */
    public static String buildChildrenQuery(String folderId) {
        return "'" + folderId.replace("'", "\\'") + "' in parents and trashed = false";
    }
}

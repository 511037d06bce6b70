/*
 * Lists the four modes a file panel can be opened in.
 */
package com.bramerel.filebrowser.filemanagers.gui.filepanel;

public interface FilePanelContract {
    enum Mode {
        BROWSE, CREATE_SHORTCUT, CHOOSE_FILE, CHOOSE_LOCATION,
    }
}

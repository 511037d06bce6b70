package com.bramerel.filebrowser.filemanagers.gui.widget;

/**
 * Told by a fragment which kind of selection it offers.
 */
public interface SelectionModeListener {

    enum SelectionMode {
        NONE, SINGLE, MULTIPLE
    }

    void setSelectionMode(SelectionMode mode);
}

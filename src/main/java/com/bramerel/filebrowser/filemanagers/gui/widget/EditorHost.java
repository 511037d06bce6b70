package com.bramerel.filebrowser.filemanagers.gui.widget;

/**
 * A host whose editing controls (its floating action button) are switched off while a fragment's
 * selection mode is active.
 */
public interface EditorHost extends FabController {

    /** The button goes away while the editor is off. */
    default void setEditorEnabled(boolean enabled) {
        setFabVisible(enabled);
    }
}

package com.bramerel.filebrowser.filemanagers;

/**
 * A panel that may use the back key before the activity does.
 */
public interface BackPressListener {

    /**
     * @return true when the back press has been used
     */
    boolean handleBack();
}

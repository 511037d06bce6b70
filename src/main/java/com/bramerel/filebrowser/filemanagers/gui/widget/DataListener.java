package com.bramerel.filebrowser.filemanagers.gui.widget;

/**
 * Receives the data that a list widget loads.
 */
public interface DataListener<T> {

    /** Called on the main thread when new data arrives. */
    void onDataChanged(T data);

    /** Called with the same data; implementations move view work to the main thread. */
    void onDataChangedBackground(T data);

    void onDataCleared();
}

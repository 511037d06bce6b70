package com.bramerel.filebrowser.filemanagers.gui;

/**
 * How a list of files is ordered: the sort key, its direction, and whether folders come first.
 */
public interface ISort {

    enum SortType {
        NAME, DATE, SIZE, MIMETYPE, LOCATION
    }

    enum SortDirection {
        ASCENDING, DESCENDING
    }

    boolean getShowDirFirst();

    ISort setShowDirFirst(boolean dirFirst);

    SortType getSortType();

    ISort setSortType(SortType sort);

    SortDirection getSortDirection();

    ISort setSortDirection(SortDirection dir);
}

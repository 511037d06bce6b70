/*
 * Builds FileInfo comparators from an ISort. getFileComparator reads the type, direction and
 * folders-first flag once, takes a key comparator from keyComparator, and wraps it so that the
 * folder split is decided before the key and is never reversed. Later changes to the ISort do not
 * affect a comparator that has already been built.
 */
package com.bramerel.filebrowser.filemanagers.gui;

import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;

import java.util.Comparator;

/**
 * Comparators for the orders an ISort describes. As in the index queries, folders first stays
 * ascending and only the sort key follows the direction; names compare without case.
 */
public final class Sort {

    /**
     * Throws as well as being private, so no instance is made even when the constructor is called
     * by reflection.
     */
    private Sort() {
        throw new UnsupportedOperationException();
    }

    public static Comparator<FileInfo> getFileComparator(final ISort sort) {
        final Comparator<FileInfo> key = keyComparator(sort.getSortType());
        final boolean descending = sort.getSortDirection() == ISort.SortDirection.DESCENDING;
        final boolean dirsFirst = sort.getShowDirFirst();
        return new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo a, FileInfo b) {
                // When a is a folder and b is a file, this gives -1 before the direction is
                // applied, so folders stay on top even in descending order. Two folders or two
                // files go on to the key.
                if (dirsFirst && a.isDir != b.isDir) {
                    return a.isDir ? -1 : 1;
                }
                final int result = key.compare(a, b);
                // Negating reverses the order: a key result of 1 (a after b) becomes -1.
                return descending ? -result : result;
            }
        };
    }

    private static Comparator<FileInfo> keyComparator(ISort.SortType type) {
        // A null type falls back to NAME, which the default branch handles.
        switch (type == null ? ISort.SortType.NAME : type) {
            case DATE:
                return new Comparator<FileInfo>() {
                    @Override
                    public int compare(FileInfo a, FileInfo b) {
                        // Long.compare keeps the sign correct for any pair, where subtracting two
                        // longs and narrowing the result to an int could flip it.
                        return Long.compare(a.lastModified, b.lastModified);
                    }
                };
            case SIZE:
                return new Comparator<FileInfo>() {
                    @Override
                    public int compare(FileInfo a, FileInfo b) {
                        return Long.compare(a.size, b.size);
                    }
                };
            case MIMETYPE:
                return new Comparator<FileInfo>() {
                    @Override
                    public int compare(FileInfo a, FileInfo b) {
                        // String.valueOf turns a null mimetype into the text "null" instead of
                        // throwing.
                        return String.valueOf(a.mimetype).compareTo(String.valueOf(b.mimetype));
                    }
                };
            case LOCATION:
                return new Comparator<FileInfo>() {
                    @Override
                    public int compare(FileInfo a, FileInfo b) {
                        return String.valueOf(a.uri()).compareTo(String.valueOf(b.uri()));
                    }
                };
            default:
                return new Comparator<FileInfo>() {
                    @Override
                    public int compare(FileInfo a, FileInfo b) {
                        // Case is ignored, so "Notes.txt" and "notes.TXT" give 0 and only the
                        // direction and folder rule tell them apart.
                        return String.valueOf(a.name).compareToIgnoreCase(String.valueOf(b.name));
                    }
                };
        }
    }
}

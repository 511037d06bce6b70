package com.bramerel.filebrowser.filemanagers.gui;

import android.content.Context;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The files picked for a copy or move, kept until they are pasted or the paste is cancelled.
 */
public class Clipboard {

    public enum Operation {
        COPY, MOVE, DELETE, RENAME, ZIP
    }

    private static Clipboard instance;

    public final Operation operation;
    public final List<FileInfo> items;

    public Clipboard(Operation operation, List<FileInfo> items) {
        this.operation = operation;
        this.items = new ArrayList<>(items);
    }

    /** The pending clipboard, or null when there is none. */
    public static synchronized Clipboard getInstance() {
        return instance;
    }

    public static synchronized void setInstance(Clipboard clipboard) {
        instance = clipboard;
    }

    /** E.g. "Copy: a.txt, b.txt". */
    public String describe(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(operation == Operation.MOVE ? R.string.move : R.string.copy)).append(": ");
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(items.get(i).name);
        }
        return sb.toString();
    }
}

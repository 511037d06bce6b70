package com.bramerel.filebrowser.filemanagers;

import android.content.Intent;

import unnamed.BaseActivity;

/**
 * The main screen started by another app to pick a file or a folder (get content, set wallpaper,
 * choose a directory, create a shortcut). The chosen item goes back as the activity result.
 */
public class FileChooserActivity extends MainActivity2 {

    private static String chooserAction;

    /**
     * True when a folder may be chosen, not only a file.
     */
    public boolean chooseDir;
    private Intent sourceIntent;

    public static void setChooserAction(String action) {
        chooserAction = action;
    }

    /**
     * Picking a file to hand back.
     */
    public static boolean isPickMode() {
        return Intent.ACTION_GET_CONTENT.equalsIgnoreCase(chooserAction)
                || Intent.ACTION_PICK.equalsIgnoreCase(chooserAction)
                || Intent.ACTION_SET_WALLPAPER.equalsIgnoreCase(chooserAction);
    }

    /**
     * Choosing the folder to save into.
     */
    public static boolean isSaveMode() {
        return "com.filemanager.explorer.intent.action.get_directory".equalsIgnoreCase(chooserAction);
    }

    public static boolean canChooseDir(BaseActivity activity) {
        return activity instanceof FileChooserActivity && ((FileChooserActivity) activity).chooseDir;
    }

    public void setSourceIntent(Intent intent) {
        sourceIntent = intent;
    }

    /**
     * The intent of the app that asked for a choice.
     */
    public Intent getRequestIntent() {
        return sourceIntent;
    }
}

/*
 * Closes every job progress dialog that a fragment activity currently holds, and does nothing for
 * any other kind of context.
 */
package com.bramerel.filebrowser.filemanagers.gui.widget;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import unnamed.JobProgressDialog;

/**
 * Closes the job progress dialogs of an activity.
 */
public final class ProgressHelper {

    private ProgressHelper() {
    }

    public static void dismiss(Context context) {
        // A plain context, such as the application context, has no fragment manager, so there are
        // no dialogs to close.
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        for (Fragment fragment : ((FragmentActivity) context).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof JobProgressDialog) {
                ((JobProgressDialog) fragment).dismissAllowingStateLoss();
            }
        }
    }
}

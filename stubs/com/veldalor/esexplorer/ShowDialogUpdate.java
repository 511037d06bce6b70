// Stand-in for the store's remote "update available" dialog (not rebuilt; no dialog is shown).
package com.veldalor.esexplorer;

import android.app.Activity;

/**
 * Shows no update dialog.
 */
public class ShowDialogUpdate {

    public static void showDialogUpdate(Activity activity) {
    }
}

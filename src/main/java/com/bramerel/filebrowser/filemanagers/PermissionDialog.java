package com.bramerel.filebrowser.filemanagers;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import unnamed.Logs;

/**
 * Asks an activity's user for runtime permissions through {@link Permissions}, shows the rationale
 * when Android wants one, and reads the answer back.
 */
public class PermissionDialog {

    /**
     * Result flag: a permission was denied for good, only the app settings can grant it now.
     */
    public static final int DENIED_FOR_GOOD = 128;
    /**
     * Result flag: every requested permission was granted.
     */
    public static final int GRANTED = 256;

    private final FragmentActivity activity;
    private boolean requireRestart = true;
    private boolean exitOnDialogCancel;

    public PermissionDialog(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * With true, the activity is recreated once the permissions are granted.
     */
    public void setRequireRestart(boolean requireRestart) {
        this.requireRestart = requireRestart;
    }

    /**
     * With true, the activity finishes when the user declines the request.
     */
    public void setExitOnDialogCancel(boolean exitOnDialogCancel) {
        this.exitOnDialogCancel = exitOnDialogCancel;
    }

    /**
     * Checks permissions and requests the missing ones, or shows the rationale first.
     *
     * @return the flags of {@link Permissions#checkPermissions}
     */
    public int checkPermissions(String[] permissions) {
        int result = Permissions.checkPermissions(activity, permissions, null);
        if (Permissions.containsFlag(result, 32)) {
            Permissions.showRationaleDialog(activity, false, permissions);
        }
        return result;
    }

    /**
     * @return {@link #GRANTED}, {@link #DENIED_FOR_GOOD} or 0 when the request was declined
     * once, or was not ours
     */
    public int onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 134 || permissions.length == 0 || grantResults.length == 0) {
            return 0;
        }
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Logs.debug(this, "Permission denied: ", permissions[i]);
                if (exitOnDialogCancel) {
                    activity.finish();
                }
                return ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])
                        ? 0 : DENIED_FOR_GOOD;
            }
        }
        if (requireRestart) {
            activity.recreate();
        }
        return GRANTED;
    }
}

package com.bramerel.filebrowser.filemanagers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.Logs;
import unnamed.PermissionRationaleDialog;

/*
 * Helpers for checking and requesting runtime permissions and for showing the
 * PermissionRationaleDialog or the application settings.
 *
 * There is a split between "storage permissions", which are used to allow reading
 * and writing to external storage, and everything else.
 * */
public class Permissions {

  /**
   * These are the permissions required for the app to be able to read and write from external storage.
   */
  public static final String[] STORAGE_PERMISSIONS = new String[] {
    "android.permission.READ_EXTERNAL_STORAGE",
    "android.permission.WRITE_EXTERNAL_STORAGE",
  };

  /**
   * Permissions needed to access the accounts on the device.
   */
  public static final String[] ACCOUNT_PERMISSIONS = new String[] {
    "android.permission.GET_ACCOUNTS"
  };


  /**
   * Utility method to determine if a particular context has a specific permission.
   * @param context The context used to get the permission.
   * @param permission The android permission to check for.
   * @return True if it's granted. False if it's not granted, the context was null or the check failed.
   */
  public static boolean hasPermission(Context context, String permission) {
    if (context == null) return false;
    try {
      return androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    } catch (RuntimeException e) {
      Logs.error(context, e);
      return false;
    }
  }

  /**
   * Checks the given permissions and requests the missing ones.
   * <p>
   * Returns bit flags: 1 if a custom permission is granted, 2 if a default permission is granted,
   * 4 if a custom permission is missing, 8 if a rationale should be shown for a default permission,
   * and further bits when a rationale is needed for a custom permission or the missing ones were requested.
   */
  public static int checkPermissions(FragmentActivity activity, String[] customPermissions, String[] defaultPermission) {
    Logs.verbose(Permissions.class, "checkPermissions");
    List<String> toRequest = new ArrayList<>();
    int result = 0;

    if (customPermissions != null) {
      for (int i = 0; i < customPermissions.length; i++) {
        if (!hasPermission(activity, customPermissions[i])) {
          toRequest.add(customPermissions[i]);
          result |= 4;

          if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, customPermissions[i])) {
            Logs.verbose(Permissions.class, "show PermissionRationalDialog 1");
            result |= 32;
            return result;
          }
        } else {
          result |= 1;
        }
      }
    }

    // Default permissions are only asked for together with missing custom ones
    if (defaultPermission != null && toRequest.size() > 0) {
      for (int i = 0; i < defaultPermission.length; i++) {
        if (!hasPermission(activity, defaultPermission[i])) {
          toRequest.add(defaultPermission[i]);

          if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, defaultPermission[i])) {
            Logs.verbose(Permissions.class, "show PermissionRationalDialog 2");
            return 8;
          }
        } else {
          result |= 2;

          if (toRequest.size() > 0) toRequest.add(defaultPermission[i]);

        }
      }
    }


    if (toRequest.size() > 0) {
      String[] requestPermissions = new String[toRequest.size()];
      requestPermissions = toRequest.toArray(requestPermissions);
      result |= 64;
      androidx.core.app.ActivityCompat.requestPermissions(activity, requestPermissions, 134);
    }
    return result;
  }

  public static void requestPermissions(FragmentActivity activity, String[] toRequest) {
    androidx.core.app.ActivityCompat.requestPermissions(activity, toRequest, 134);
  }

  public static void requestAllPermisssions(FragmentActivity baseActivity) {
    Logs.verbose(Permissions.class, "requestAllPermisssions");
    requestPermissions(baseActivity, STORAGE_PERMISSIONS);
  }

  public static void showPermissionSettings(Activity baseActivity) {
    Logs.verbose(Permissions.class, "showPermissionSettings");
    Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    settings.setData(Uri.fromParts("package", baseActivity.getPackageName(), null));
    baseActivity.startActivity(settings);
  }

  public static PermissionRationaleDialog showRationaleDialog(FragmentActivity baseActivity, boolean isnough, String[] customPermissions) {
    PermissionRationaleDialog dialog = PermissionRationaleDialog.newInstance(isnough, customPermissions);

    if (baseActivity.getSupportFragmentManager().findFragmentByTag("PermissionRational") == null) {
      try {
        dialog.show(baseActivity.getSupportFragmentManager(), "PermissionRational");
      } catch (IllegalStateException ignored) {

      }
    }
    return dialog;
  }

  public static boolean isGranted(int filteredPermissions) {
    return containsFlag(filteredPermissions, 1);
  }

  public static boolean containsFlag(int flags, int flag) {
    return (flags & flag) == flag;
  }

} // Permissions

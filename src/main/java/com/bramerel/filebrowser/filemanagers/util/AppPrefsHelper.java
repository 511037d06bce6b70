package com.bramerel.filebrowser.filemanagers.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's start-up preferences, the "firststart" file that LauncherActivity reads the consent
 * and onboarding flags from.
 */
public final class AppPrefsHelper {

    private AppPrefsHelper() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("firststart", Context.MODE_PRIVATE);
    }

    /**
     * Blocks until the earlier apply() calls on these preferences are on disk: an empty commit is
     * written after them.
     */
    @SuppressLint("ApplySharedPref")
    public static void savePreferences(SharedPreferences preferences) {
        preferences.edit().commit();
    }

    /**
     * The version code that releases before "current_version_code" stored, or 0 when none is stored
     * (a new install).
     */
    public static int getVersionCode(Context context) {
        return getPreferences(context).getInt("app_version_code", 0);
    }

    /**
     * The stored onboarding status, or -1 when none is stored.
     */
    public static int getStoredStatus(Context context) {
        return getPreferences(context).getInt("preference.on.boarding.status", -1);
    }
}

/*
 * Tracks whether the app was freshly installed or upgraded, using a private "firststart"
 * preferences file plus a static state flag, and performs a one-time reset of start-location
 * settings after an upgrade. detectUpgrade sets the flag by comparing stored and app version
 * codes. isUpgrade first overwrites the stored codes with the fixed constant, then reports the
 * flag. resetDefaultStartLocation builds on isUpgrade. Only detectUpgrade changes the flag, and
 * isUpgrade writes the constant it compares against, so detectUpgrade must run first in a process
 * for an upgrade to be seen.
 */
package com.bramerel.filebrowser.filemanagers.util;

import android.content.Context;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.preference.EnumPreferences;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;
import android.content.SharedPreferences;

import unnamed.Logs;

/**
 * 升级检测
 */
public class UpgradeUtil {
    //未知 新安装 升级
    private static int STATE_UNKNOWN = 0;
    private static int STATE_NEW_INSTALL = 1;
    private static int STATE_UPGRADE = 2;

    /**
     * Lives for the process lifetime; nothing here resets it once set.
     */
    private static int state = STATE_UNKNOWN;

    public static void detectUpgrade(Context context) {
        int appVersionCode = AppPrefsHelper.getVersionCode(context);
        // Reads the key that updateVersionCodes writes; 0 means it was never written.
        int previousVersionCode = getFirstStartPrefs().getInt("current_version_code", 0);

        if (previousVersionCode == 0 && appVersionCode == 0) {
            //第一次安装
            Logs.verbose("UpgradeUtil", "New install detected.");
            state = STATE_NEW_INSTALL;
        } else if (previousVersionCode == 0 || 2019100917 > previousVersionCode) {
            //升级
            Logs.verbose("UpgradeUtil", "Upgrade detected.");
            // Reached when the stored code is 0 but the app code is not, or when the stored code
            // is below the constant. If the stored code equals the constant, the state stays
            // unknown.
            state = STATE_UPGRADE;
        }
    }

    public static boolean isUpgrade() {
        // Runs for its side effect on preferences only; the flag itself is not touched.
        updateVersionCodes();
        return state == STATE_UPGRADE;
    }

    /**
     * 升级后重置默认启动位置，只执行一次。
     */
    public static void resetDefaultStartLocation() {
        final EnumPreferences sh = FileManagerSettings.getPreferences();
        boolean didReset = sh.getBoolean("did_reset_default_start_location", false);
        boolean isBuildUpgrade = false;
        if (isUpgrade() && !didReset) {
            // The done-flag is stored before the version check, so the reset is never retried even
            // if the check fails.
            FileManagerSettings.getPreferences().edit().putBoolean("did_reset_default_start_location", true).apply();
            String[] version = "7.5.0".split("\\.");
            if (version.length >= 3) {
                int majorVersion = Integer.parseInt(version[0]);
                int minorVersion = Integer.parseInt(version[1]);
                // With "7.5.0", major is 7, which is greater than 6, so the reset applies.
                isBuildUpgrade = (majorVersion == 6 && minorVersion >= 1) || majorVersion > 6;
            }
        }
        if (isBuildUpgrade) {
            FileManagerSettings.getPreferences()
                    .edit()
                    .putBoolean("start_screen_key", true)
                    .putString("home_directory", "")
                    .putString("home_dir_name", ASTRO.getInstance().getString(R.string.home))
                    .apply();
        }
    }


    /**
     * Updates the version codes to the current value, remembering the previous value.
     */
    private static void updateVersionCodes() {
        SharedPreferences prefs = getFirstStartPrefs();

        // Both keys default to the constant, so a missing value counts as "no change" and is not
        // copied into previous.
        int previousVersionCode = prefs.getInt("previous_version_code", 2019100917 /*default*/);
        int currentVersionCode = prefs.getInt("current_version_code", 2019100917 /*default*/);

        if (currentVersionCode != 2019100917) {
            // If the current version code in the db differs from the real current version code, then
            // reset our previous version code to the current version code from the db, since we
            // just upgraded from that version code.
            previousVersionCode = currentVersionCode;

            prefs.edit()
                    .putInt("previous_version_code", previousVersionCode)
                    .apply();
        }

        // Always stamps the constant, so a later detectUpgrade sees no upgrade.
        prefs.edit()
                .putInt("current_version_code", 2019100917)
                .apply();
    }

    private static SharedPreferences getFirstStartPrefs() {
        return ASTRO.getInstance().getSharedPreferences("firststart", Context.MODE_PRIVATE);
    }

}

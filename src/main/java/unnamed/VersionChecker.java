package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Strings;
import com.lorsatia.appsupport.versionCheck.ClientVersionCheckService;

/**
 * Schedules the periodic version check of ClientVersionCheckService for this device. The check
 * server is a setting in "app_version_preference" ("version_check_server", "_protocol", "_port");
 * without a server nothing is scheduled. The service writes its answer ("app_update_available",
 * "latest_mdm_install_uri") to the same preferences, where MainActivity2 reads it.
 */
public class VersionChecker {

    static final long CHECK_INTERVAL = 24L * 60 * 60 * 1000;

    public static void scheduleCheck(Context context, String deviceId) {
        SharedPreferences sp = context.getSharedPreferences("app_version_preference", Context.MODE_PRIVATE);
        String server = sp.getString("version_check_server", null);
        if (Strings.isNullOrEmpty(server) || Strings.isNullOrEmpty(deviceId)) {
            Logs.debug(VersionChecker.class, "No version check server or device id, not scheduled");
            return;
        }
        if (ClientVersionCheckService.isJobScheduled(context)) {
            return;
        }
        ClientVersionCheckService.scheduleVersionCheck(context, "new_version_title", "new_version_body",
                "colorAccent", "astro_logo_notification", deviceId, server,
                sp.getString("version_check_server_protocol", "https"),
                sp.getInt("version_check_server_port", 443), CHECK_INTERVAL);
    }
}

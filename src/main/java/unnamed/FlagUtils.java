package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Patterns;

import com.bramerel.filebrowser.filemanagers.R;

import java.io.File;

/**
 * Device and install checks of the app-support code: e-mail syntax, root, installer and version
 * comparison, and the channel of the new-version notification.
 */
public class FlagUtils {
    public static final String VERSION_CHANNEL_ID = "version.notification.channel.id";

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/su/bin/su",
            "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/system/app/Superuser.apk"
    };

    /** True for a syntactically valid e-mail address; "" is not one. */
    public static boolean a(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** True when the system is built with test keys or an su binary is present. */
    public static boolean e(Context context) {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** The package that installed packageName, or null when unknown. */
    public static String getInstallerPackageName(Context context, String packageName) {
        try {
            return context.getPackageManager().getInstallerPackageName(packageName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The package that opens APK files by default; the given installer when none is set.
     */
    public static String getDefaultInstallerPackage(Context context, String installer) {
        Intent install = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse("file:///update.apk"), "application/vnd.android.package-archive");
        ResolveInfo info = context.getPackageManager().resolveActivity(install, PackageManager.MATCH_DEFAULT_ONLY);
        if (info != null && info.activityInfo != null && !"android".equals(info.activityInfo.packageName)) {
            return info.activityInfo.packageName;
        }
        return installer;
    }

    /** True when the package that installed this app is still on the device. */
    public static boolean isInstallerPackagePresent(Context context) {
        String installer = getInstallerPackageName(context, context.getPackageName());
        if (StringUtils2.isEmpty(installer)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(installer, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Compares dotted versions part by part by their leading digits, e.g. "7.10.1" is newer than
     * "7.9"; an empty latest version is never newer.
     */
    public static boolean isNewerVersion(String latest, String current) {
        if (StringUtils2.isEmpty(latest)) {
            return false;
        }
        String[] newer = latest.trim().split("\\.");
        String[] older = current == null ? new String[0] : current.trim().split("\\.");
        for (int i = 0; i < Math.max(newer.length, older.length); i++) {
            long a = i < newer.length ? leadingNumber(newer[i]) : 0;
            long b = i < older.length ? leadingNumber(older[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    private static long leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }

    /** Creates the high-importance channel of the new-version notification (API 26+). */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) {
            NotificationChannel channel = new NotificationChannel(VERSION_CHANNEL_ID,
                    context.getString(R.string.new_version_title), NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(context.getString(R.string.new_version_body));
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * True until the first call on this install: the answer is remembered in the "flag_utils"
     * preferences.
     */
    public static synchronized boolean isFirstRun(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("flag_utils", Context.MODE_PRIVATE);
        boolean first = prefs.getBoolean("first_run", true);
        if (first) {
            prefs.edit().putBoolean("first_run", false).apply();
        }
        return first;
    }

    /** True when this build is of the given flavor (R.string.build_flavor), ignoring case. */
    public static boolean isFlavor(Context context, String flavor) {
        return context.getString(R.string.build_flavor).equalsIgnoreCase(flavor);
    }

    /** The value of an app key: its system property, "" when none is set (the app ships no key). */
    public static String resolve(com.bramerel.filebrowser.filemanagers.AppKeys key) {
        return System.getProperty(key.property, "");
    }
}

package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.lorsatia.tbird.core.engine.persistentStore.entities.Permission;
import com.lorsatia.tbird.core.engine.persistentStore.entities.PermissionStates;

/**
 * Whether the SDK may run, and the state of the permissions it uses (1 granted, 0 not).
 */
public final class ConsentChecker {

    private ConsentChecker() {
    }

    /** The SDK needs API 21 (usage stats). */
    public static boolean isEnabled(Context context) {
        return context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Usage stats access is an app op; other permissions are runtime permissions.
     */
    @SuppressWarnings("deprecation")
    public static int checkPermission(Context context, String permission) {
        if ("android.permission.PACKAGE_USAGE_STATS".equals(permission)) {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOps == null) {
                return 0;
            }
            int mode = appOps.checkOpNoThrow(Permission.GetUsageStats.getPermission(), Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED ? 1 : 0;
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
    }

    /**
     * One bit per Permission, by ordinal: bit 0 usage stats, bit 1 phone state.
     */
    public static int getPermissionsBitmask(Context context) {
        PermissionStates states = new PermissionStates();
        states.setGranted(Permission.GetUsageStats, checkPermission(context, "android.permission.PACKAGE_USAGE_STATS"));
        states.setGranted(Permission.ReadPhoneState, checkPermission(context, "android.permission.READ_PHONE_STATE"));
        int mask = 0;
        for (Permission permission : Permission.values()) {
            mask |= states.getState(permission) << permission.ordinal();
        }
        return mask;
    }
}

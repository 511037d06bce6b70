/*
 * Registers for changes to this app's usage-stats app op and, when a change shows that access is
 * now granted, brings the given activity to the front.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;

/**
 * Watches the usage access setting while the user is in the system settings and, once access is
 * granted, brings the named activity back to the front.
 */
public class UapListener implements AppOpsManager.OnOpChangedListener {

    private final String activityClassName;
    private final Context context;
    private boolean watching;

    public UapListener(String activityClassName, Context context) {
        this.activityClassName = activityClassName;
        this.context = context.getApplicationContext();
    }

    public void start() {
        // The watching flag makes repeated start or stop calls harmless: no double registration
        // and no unregistering of a listener never registered.
        if (!watching) {
            getAppOps().startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, context.getPackageName(), this);
            watching = true;
        }
    }

    public void stop() {
        if (watching) {
            getAppOps().stopWatchingMode(this);
            watching = false;
        }
    }

    @Override
    public void onOpChanged(String op, String packageName) {
        // The callback fires on any mode change, revokes included, so access is checked again
        // rather than assumed.
        if (context.getPackageName().equals(packageName) && !UapUtils.needsUsageAccess(context)) {
            // NEW_TASK is required to start an activity from the application context.
            Intent intent = new Intent().setClassName(context, activityClassName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
        }
    }

    private AppOpsManager getAppOps() {
        return (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
    }
}

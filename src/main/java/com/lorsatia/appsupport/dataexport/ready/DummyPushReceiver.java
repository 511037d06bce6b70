/*
 * Takes the status broadcast and hands its ready flag to a NotificationHelper, which decides
 * whether to mark the export and notify. The helper is built on first use from the broadcast's
 * context and then kept in a field, so later broadcasts on the same receiver instance reuse it.
 */
package com.lorsatia.appsupport.dataexport.ready;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DummyPushReceiver extends BroadcastReceiver {
    private NotificationHelper helper;

    static {
        new Companion(null);
    }

    private final void forwardStatus(Context context, boolean ready) {
        NotificationHelper notificationHelper = this.helper;
        if (notificationHelper == null) {
            notificationHelper = new NotificationHelper(context);
        }
        this.helper = notificationHelper;
        notificationHelper = this.helper;
        if (notificationHelper != null) {
            notificationHelper.handleStatusUpdate(ready, "status_update_push");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the status action is handled; any other action, or a null intent, is ignored.
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "com.lorsatia.appsupport.dataexport.ACTION_STATUS")) {
            // A missing extra reads as false, and the helper does nothing for false.
            boolean booleanExtra = intent.getBooleanExtra("com.lorsatia.appsupport.dataexport.EXTRA_READY", false);
            if (context != null) {
                forwardStatus(context, booleanExtra);
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

package com.lorsatia.tbird.sdk.controller;

import android.content.Context;

import com.lorsatia.tbird.core.AppInfo;
import com.lorsatia.tbird.core.TrackingController;
import com.lorsatia.tbird.core.TrackingControllerImpl;

import unnamed.SdkSettings;

/**
 * Turns tracking on when consent is given and off when it is taken back.
 */
public final class c {

    private static TrackingController controller;

    private c() {
    }

    private static synchronized TrackingController controller() {
        if (controller == null) {
            controller = new TrackingControllerImpl(new SdkSettings());
        }
        return controller;
    }

    /**
     * Starts tracking the app.
     */
    public static boolean c(Context context) {
        return controller().startTracking(new AppInfo(context), false);
    }

    /**
     * Stops tracking.
     */
    public static void d(Context context) {
        controller().stop();
    }

    public static boolean isRunning() {
        return controller().isRunning();
    }
}

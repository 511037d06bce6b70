package com.lorsatia.tbird.core;

import android.content.Intent;

/**
 * Interface for Tracking functionality
 */
public interface TrackingController {

    /**
     * Passes an intent on to the tracking service.
     *
     * @param intent the intent to be processed.
     */
    void handleIntent(Intent intent);

    /**
     * Stops the tracking service.
     */
    void stop();

    /**
     * Starts tracking for the passed app.
     *
     * @param currentApp app to be tracked
     * @param uninstall  flag passed on to the tracking service
     * @return true on success
     */
    boolean startTracking(AppInfo currentApp, boolean uninstall);

    /**
     * Starts tracking for the passed app.
     *
     * @param currentApp app to be tracked
     * @param uninstall  flag passed on to the tracking service
     * @param installer  value passed on to the tracking service
     * @return true on success
     */
    boolean startTracking(AppInfo currentApp, boolean uninstall, int installer);

    /**
     * Checks if the tracking service is running.
     *
     * @return true if running
     */
    boolean isRunning();
}

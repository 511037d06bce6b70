/*
 * Implements the tracking controller by forwarding each call to the tracking service singleton,
 * which is looked up again on every call rather than held in a field. The only state kept is the
 * settings object given to the constructor. Both startTracking overloads pass that object to the
 * service together with the app and the uninstall flag.
 */
package com.lorsatia.tbird.core;

import android.content.Intent;

import unnamed.SdkSettings;
import unnamed.TrackingService;

/**
 * Delegates tracking calls to the tracking service.
 */
public class TrackingControllerImpl implements TrackingController {

    /**
     * Handed unchanged to the service on every startTracking call; nothing here reads or replaces
     * it.
     */
    private SdkSettings engine;

    public TrackingControllerImpl(SdkSettings engine) {
        this.engine = engine;
    }

    /**
     * @return the shared tracking service instance
     */
    private TrackingService getService() {
        return TrackingService.getInstance();
    }

    @Override
    public void handleIntent(Intent intent) {
        getService().handleIntent(intent);
    }

    @Override
    public void stop() {
        getService().stop();
    }

    @Override
    public boolean startTracking(AppInfo currentApp, boolean uninstall) {
        // Behaves like the three-argument overload with the installer value fixed at -1.
        return getService().startTracking(currentApp, engine, uninstall, -1);
    }

    @Override
    public boolean startTracking(AppInfo currentApp, boolean uninstall, int installer) {
        return getService().startTracking(currentApp, engine, uninstall, installer);
    }

    @Override
    public boolean isRunning() {
        return getService().isRunning();
    }

}

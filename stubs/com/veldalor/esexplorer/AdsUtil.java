// Stand-in for the ads SDK set-up and its remote "more apps" data (ads are not rebuilt; nothing is loaded or shown).
package com.veldalor.esexplorer;

import android.app.Activity;

/**
 * Starts no ad service and has no remote data.
 */
public class AdsUtil {

    /** No ad service is started. */
    public static void start(Activity activity, String appId) {
    }

    /**
     * Returns "-1", the marker RemotesMoreApp reads as "no remote data".
     */
    public static String getDataMoreApp(Activity activity) {
        return "-1";
    }
}

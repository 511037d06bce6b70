// Stand-in for the interstitial/native/banner ad actions (ads are not rebuilt; no ad is shown and the caller goes on).
package com.veldalor.esexplorer;

import android.app.Activity;

/**
 * Shows no ad; each call returns at once so the caller continues.
 */
public class Action {

    /** Would show an interstitial for the placement; shows nothing and returns. */
    public static void loadAndShowAds(String placement) {
    }

    /** No native ad is scheduled. */
    public static void setNativeAdsDelay(Activity activity) {
    }

    /** No banner is scheduled. */
    public static void setBannerDelay(Activity activity) {
    }
}

package com.lorsatia.tbird.sdk.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import unnamed.ConsentData;
import unnamed.ConsentRules;

/**
 * Records the local consent for the SDK: whether data collection is on, and since when.
 */
public class a {

    static final String KEY_COLLECTION_ENABLED = "tbird_data_collection";
    static final String KEY_OPT_IN_TIME = "tbird_opt_in_time";

    private final Context context;

    public a(Context context) {
        this.context = context;
    }

    /**
     * A missing record counts as not granted. The opt-in time is kept from the first grant until
     * consent is withdrawn.
     */
    public void a(ConsentData consentData) {
        boolean granted = consentData != null && ConsentRules.isConsentGranted(consentData);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit().putBoolean(KEY_COLLECTION_ENABLED, granted);
        if (!granted) {
            editor.remove(KEY_OPT_IN_TIME);
        } else if (!preferences.contains(KEY_OPT_IN_TIME)) {
            editor.putLong(KEY_OPT_IN_TIME, System.currentTimeMillis());
        }
        editor.apply();
    }

    public boolean isCollectionEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_COLLECTION_ENABLED, false);
    }
}

package com.bramerel.filebrowser.filemanagers.util;

import android.content.Context;

/**
 * Switches for features that are off until turned on, kept in the "feature_flags" preferences
 * under the flag's number. Flag 1 indexes cloud accounts in the background.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    public static boolean isEnabled(Context context, int flag) {
        return context.getSharedPreferences("feature_flags", Context.MODE_PRIVATE)
                .getBoolean(String.valueOf(flag), false);
    }
}

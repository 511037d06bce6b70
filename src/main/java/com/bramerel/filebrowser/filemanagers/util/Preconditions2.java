package com.bramerel.filebrowser.filemanagers.util;

import android.content.Intent;
import android.os.Bundle;

/**
 * Preconditions for Android values that the callers require to be present.
 */
public final class Preconditions2 {

    private Preconditions2() {
        throw new UnsupportedOperationException();
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    /**
     * The extra under key; throws NullPointerException when the intent has no extras or no value
     * under key.
     */
    public static Object getExtra(Intent intent, String key) {
        final Bundle extras = checkNotNull(intent.getExtras());
        return checkNotNull(extras.get(key));
    }
}

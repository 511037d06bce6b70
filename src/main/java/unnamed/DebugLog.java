package unnamed;

import android.util.Log;

/**
 * Debug logging of the tracking SDK.
 */
public final class DebugLog {

    private static final String TAG = "tbird";

    private DebugLog() {
    }

    public static void log(String format, Object... args) {
        Log.d(TAG, StringFormatter.format(format, args));
    }
}

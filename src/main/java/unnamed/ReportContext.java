package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * What a report says about the device and the SDK, and whether its writing was cancelled.
 */
public class ReportContext implements Cancellable {

    /** Version of the report document. */
    static final String PROTOCOL_VERSION = "1";
    /** Engine version, as DeviceIdentity2 records it. */
    static final String MDM_VERSION = "6.7.0";

    private final Context context;
    private volatile boolean cancelled;

    public ReportContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The value of one report field; null for an unknown one, which is written as "".
     */
    public String getField(String key) {
        switch (key) {
            case "protocol":
                return PROTOCOL_VERSION;
            case "guid":
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                return preferences.getString("guid", null);
            case "osversion":
                return Build.VERSION.RELEASE;
            case "mdmversion":
            case "brandedversion":
                return MDM_VERSION;
            case "ostypeid":
                return "Android";
            case "manufacturer":
                return Build.MANUFACTURER;
            case "model":
                return Build.MODEL;
            case "screen_size":
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                return String.format(Locale.US, "%dx%d", metrics.widthPixels, metrics.heightPixels);
            default:
                return null;
        }
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}

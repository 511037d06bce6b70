package unnamed;

import android.content.Context;
import android.os.PowerManager;

/**
 * Power state helpers.
 */
public final class PowerUtils {

    private PowerUtils() {
    }

    /** Whether the device is interactive (screen on); false when it cannot be told. */
    public static boolean isInteractive(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return power != null && power.isInteractive();
    }
}

package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import com.bramerel.filebrowser.filemanagers.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for the wakelock functionality.
 *
 */
public class WakeLockUtil
{
    /**
     * Creates a new wakelock using the specified context and tag
     * @param context the context to use
     * @param settings our sdk settings
     * @param tag tag for the wakelock
     * @return the newly created wakelock - or null if wakelocks are disabled or it fails
     */
    public static PowerManager.WakeLock createWakeLock(Context context, SdkSettings settings, String tag)
    {
        // check whether wakelocks are enabled by configuration
        if (!settings.isWakeLockEnabled())
        {
            return null;
        }
        PowerManager.WakeLock wl = null;
        try
        {
            // check permissions, get the power manager and create wakelock
            if (context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED)
            {
                PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                if (powerManager != null)
                {
                    wl = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
                }
                String str = "Created a new wakelock (%s) for context %s";

                String.format(str, wl, context.toString());
            }
        }
        catch (Exception ex)
        {
            String message = "Caught an exception when creating a wakelock. ex: " + ex.getMessage();
        }
        return wl;
    }

    /**
     * Acquires a wakelock for the specified time.
     *
     * @param settings our sdk settings
     * @param wakelock the wakelock to acquire
     * @param timeout the time in milliseconds to hold the wakelock
     */
    public static void acquireWakeLock(SdkSettings settings, Object wakelock, long timeout)
    {
        // With wakelocks disabled, acquire and release do nothing, in step with createWakeLock
        // returning null.
        if (!settings.isWakeLockEnabled())
        {
            return;
        }
        try
        {
            if (wakelock != null)
            {
                // A non-WakeLock argument throws ClassCastException here, and the catch below
                // ignores it.
                PowerManager.WakeLock w = (PowerManager.WakeLock)wakelock;
                // A held lock is left alone, so a second acquire does not extend its timeout.
                if (w.isHeld())
                {
                    String str = "Attempted to acquire a wakelock (%s) that was already held";
                    String.format(str, w.toString());
                }
                else
                {
                    // The lock releases itself after the timeout even if releaseWakeLock is never
                    // called.
                    w.acquire(timeout);
                    String str = "Wakelock acquired: %s";
                    String.format(str, w.toString());
                }
            }
        }
        catch (Exception ex)
        {
            String message = "Caught an exception when acquiring wakelock. ex: " + ex.getMessage();
        }

    }

    /**
     * Releases a wakelock if held.
     * @param settings our sdk settings
     * @param wakelock the wakelock to release
     */
    public static void releaseWakeLock(SdkSettings settings, Object wakelock)
    {
        if (!settings.isWakeLockEnabled())
        {
            return;
        }
        try
        {
            if (wakelock != null)
            {
                PowerManager.WakeLock w = (PowerManager.WakeLock)wakelock;
                // Releasing a lock that is not held throws, so release only happens after this
                // check.
                if (w.isHeld())
                {
                    w.release();

                    String str = "Wakelock released: %s";
                    String.format(str, w.toString());
                }
                else
                {
                    String str = "Attempted to release a wakelock (%s) that was not held";
                    String.format(str, w.toString());
                }
            }
        }
        catch (Exception ex)
        {
            String message = "Caught an exception when releasing wakelock. ex: " + ex.getMessage();
        }
    }

    public static boolean isMainProcess(Context context) {
        String proccessName = FileUtils.getProcessName(context);
        // A process whose name cannot be read counts as the main process.
        return proccessName == null || proccessName.equals(context.getPackageName());
    }

    public static JSONObject parseJson(byte[] data)
    {
        // Uses the platform default charset. Null data throws NullPointerException, which is not
        // caught. Malformed JSON returns null instead.
        String nsres = new String(data);

        try
        {
            JSONObject json = new JSONObject(nsres);
            return json;
        }
        catch (JSONException e)
        {
            return null;
        }

    }

}

package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.bramerel.filebrowser.filemanagers.preference.EnumPreferences;

/**
 * Base of the app's receivers, with helpers that keep broadcasts inside the app's package.
 */
public abstract class BroadcastHelper extends BroadcastReceiver {

    /**
     * Handles a received broadcast. The provider is the receiving context, so it may be cast to
     * Context.
     */
    protected abstract void onBroadcast(PreferenceProvider context, Intent intent);

    @Override
    public void onReceive(Context context, Intent intent) {
        onBroadcast(new PreferenceContext(context), intent);
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** Ignores a receiver that is not registered. */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Logs.verbose(BroadcastHelper.class, "Receiver not registered: ", receiver);
        }
    }

    public static void sendBroadcast(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** The receiving context, handing out its preferences as EnumPreferences. */
    private static final class PreferenceContext extends ContextWrapper implements PreferenceProvider {

        PreferenceContext(Context base) {
            super(base);
        }

        @Override
        public EnumPreferences getSharedPreferences(String name, int mode) {
            return new EnumPreferences(super.getSharedPreferences(name, mode));
        }
    }
}

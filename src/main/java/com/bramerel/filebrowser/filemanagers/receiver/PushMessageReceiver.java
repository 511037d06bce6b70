/*
 * Registers the receiver for ACTION_PUSH broadcasts and passes each received intent to a subclass,
 * together with a preference provider built on the receiving context. Callers pair register with
 * unregister on the same Context.
 */
package com.bramerel.filebrowser.filemanagers.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.bramerel.filebrowser.filemanagers.preference.EnumPreferences;

import unnamed.PreferenceProvider;

/**
 * Receives the push messages that the app relays to itself as broadcasts with {@link #ACTION_PUSH}
 * (sent with the app's package set), while registered.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH = "com.filemanager.explorer.action.PUSH_MESSAGE";

    /**
     * From API 33 on the receiver is registered as not exported, so other apps cannot reach it;
     * below that, a sender must hold the package's PUSH_MESSAGE permission.
     */
    public void register(Context context) {
        IntentFilter filter = new IntentFilter(ACTION_PUSH);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter, context.getPackageName() + ".permission.PUSH_MESSAGE", null);
        }
    }

    public void unregister(Context context) {
        // Android throws IllegalArgumentException if this receiver is not currently registered.
        context.unregisterReceiver(this);
    }

    @Override
    public final void onReceive(final Context context, Intent intent) {
        onPushReceived(new PreferenceProvider() {
            @Override
            public EnumPreferences getSharedPreferences(String name, int mode) {
                return new EnumPreferences(context.getSharedPreferences(name, mode));
            }
        }, intent);
    }

    protected abstract void onPushReceived(PreferenceProvider prefs, Intent intent);
}

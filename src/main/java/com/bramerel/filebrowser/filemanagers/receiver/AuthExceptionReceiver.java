package com.bramerel.filebrowser.filemanagers.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import unnamed.Logs;

/**
 * Hears that a file system refused a location for want of sign-in, and tells the user.
 */
public class AuthExceptionReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.filemanager.explorer.AUTH_EXCEPTION";
    public static final String EXTRA_CLASS_NAME = "extra.class.name";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION.equals(intent.getAction())) {
            return;
        }
        String className = intent.getStringExtra(EXTRA_CLASS_NAME);
        Logs.warn(this, "Authentication needed: ", className);
        Toast.makeText(context, "Sign in again to reach this location", Toast.LENGTH_LONG).show();
    }
}

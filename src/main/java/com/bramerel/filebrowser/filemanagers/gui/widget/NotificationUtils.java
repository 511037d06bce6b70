package com.bramerel.filebrowser.filemanagers.gui.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import unnamed.BroadcastHelper;

/**
 * Tells the app's screens that a job ended, with the job's status in the extras.
 */
public final class NotificationUtils {

    public static final String ACTION_JOB_STATUS = "com.filemanager.explorer.action.JOB_STATUS";

    private NotificationUtils() {
    }

    public static void notifyJobStatus(Context context, Bundle status) {
        Intent intent = new Intent(ACTION_JOB_STATUS);
        intent.putExtras(status);
        BroadcastHelper.sendBroadcast(context, intent);
    }
}

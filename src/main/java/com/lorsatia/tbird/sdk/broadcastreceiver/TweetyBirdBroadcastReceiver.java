/*
 * Answers the debug action itself, and that action never reaches TrackingService. Every other
 * action goes straight to it.
 */
package com.lorsatia.tbird.sdk.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.DataUsageEngine;
import unnamed.TrackingService;

/**
 * Passes package and connectivity broadcasts to the tracking service. The debug action
 * "com.lorsatia.tbird.DEBUG_COMMANDS" takes a "command" extra: "start", "stop" or "update".
 */
public class TweetyBirdBroadcastReceiver extends BroadcastReceiver {

    static final String ACTION_DEBUG_COMMANDS = "com.lorsatia.tbird.DEBUG_COMMANDS";

    @Override
    public void onReceive(Context context, Intent intent) {
        // equals is called on the constant, so a broadcast with a null action still goes to the
        // tracking service.
        if (!ACTION_DEBUG_COMMANDS.equals(intent.getAction())) {
            TrackingService.getInstance().handleIntent(intent);
            return;
        }
        // A missing or unrecognised command matches no branch and does nothing.
        String command = intent.getStringExtra("command");
        if ("start".equals(command)) {
            com.lorsatia.tbird.sdk.controller.c.c(context);
        } else if ("stop".equals(command)) {
            com.lorsatia.tbird.sdk.controller.c.d(context);
        } else if ("update".equals(command)) {
            DataUsageEngine.getInstance().sendMessage(3);
        }
    }
}

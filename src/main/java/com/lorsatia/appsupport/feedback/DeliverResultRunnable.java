package com.lorsatia.appsupport.feedback;

import java.util.List;

import unnamed.gs0;

/**
 * Carries an upload outcome to the main looper. run hands the stored flag and tokens to the
 * callback.
 */
final class DeliverResultRunnable implements Runnable {
    DeliverResultRunnable(gs0 callback, boolean success, List tokens) {
        this.callback = callback;
        this.success = success;
        this.tokens = tokens;
    }

    @Override
    public final void run() {
        this.callback.a(this.success, this.tokens);
    }

    final gs0 callback;
    final boolean success;
    final List tokens;
}

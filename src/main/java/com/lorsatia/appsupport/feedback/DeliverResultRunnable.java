/*
 * Carries a success flag and a token list to a two-argument callback and invokes it when run. This
 * lets FeedbackUseCase post an upload result to the main looper as an ordinary Runnable.
 */
package com.lorsatia.appsupport.feedback;

import java.util.List;

import kotlin.jvm.functions.Function2;

final class DeliverResultRunnable implements Runnable {
    DeliverResultRunnable(Function2 callback, boolean success, List tokens) {
        this.callback = callback;
        this.success = success;
        this.tokens = tokens;
    }

    @Override
    public final void run() {
        this.callback.invoke(this.success, this.tokens);
    }

    final Function2 callback;
    final boolean success;
    final List tokens;
}

/*
 * Acts as the default failure callback and does nothing when invoked. AttachmentUploader installs
 * the shared INSTANCE until setOnFailure replaces it.
 */
package com.lorsatia.appsupport.feedback;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

final class NoOpCallback extends Lambda implements Function0 {

    public static final NoOpCallback INSTANCE;

    public void doNothing() {
    }

    @Override
    public Object invoke() {
        this.doNothing();
        return Unit.INSTANCE;
    }

    NoOpCallback() {
        super(0);
    }

    static {
        INSTANCE = new NoOpCallback();
    }
}

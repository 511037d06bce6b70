package com.lorsatia.appsupport.feedback;

import unnamed.es0;
import unnamed.pp0;
import unnamed.ss0;

/**
 * The zero-argument default for onFailure, which ignores the call.
 */
final class NoOpCallback extends ss0 implements es0 {

    public static final NoOpCallback INSTANCE;

    public void doNothing() {
    }

    @Override
    public Object c() {
        this.doNothing();
        return pp0.a;
    }

    NoOpCallback() {
        super(0);
    }

    static {
        INSTANCE = new NoOpCallback();
    }
}

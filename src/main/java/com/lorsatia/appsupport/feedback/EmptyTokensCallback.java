package com.lorsatia.appsupport.feedback;

import java.util.ArrayList;

import unnamed.fs0;
import unnamed.pp0;
import unnamed.rs0;
import unnamed.ss0;

/**
 * The one-argument default for onUploadSuccess. It takes the token list and ignores it.
 */
final class EmptyTokensCallback extends ss0 implements fs0 {

    public static final EmptyTokensCallback INSTANCE;

    public void acceptTokens(ArrayList<String> it) {
        rs0.b(it, "it");
    }

    @Override
    public Object a(Object tokens) {
        this.acceptTokens((ArrayList) tokens);
        return pp0.a;
    }

    EmptyTokensCallback() {
        super(1);
    }

    static {
        INSTANCE = new EmptyTokensCallback();
    }
}

/*
 * Acts as the default upload-success callback: it only null-checks the token list and then
 * discards it. AttachmentUploader's constructor installs the single shared INSTANCE until
 * setOnUploadSuccess replaces it.
 */
package com.lorsatia.appsupport.feedback;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class EmptyTokensCallback extends Lambda implements Function1 {

    public static final EmptyTokensCallback INSTANCE;

    public void acceptTokens(ArrayList<String> it) {
        Intrinsics.checkNotNullParameter(it, "it");
    }

    @Override
    public Object invoke(Object tokens) {
        this.acceptTokens((ArrayList) tokens);
        return Unit.INSTANCE;
    }

    EmptyTokensCallback() {
        super(1);
    }

    static {
        INSTANCE = new EmptyTokensCallback();
    }
}

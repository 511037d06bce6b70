/*
 * The sign-in request for when no Facebook account is signed in yet; it is parceled as its message
 * only.
 */
package com.bramerel.filebrowser.filemanagers.module.facebook.v2.authentication;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * No Facebook account is signed in yet.
 */
public class FacebookLoginRequest extends FacebookAuthRequest {

    /**
     * Reads back the one string the parent's write stores, so any cause is dropped.
     */
    public static final Parcelable.Creator<FacebookLoginRequest> CREATOR = new ExceptionCreator<FacebookLoginRequest>(FacebookLoginRequest.class) {
        @Override
        protected FacebookLoginRequest createFromParcel(Parcel source, ClassLoader loader) {
            return new FacebookLoginRequest(source.readString());
        }
    };

    public FacebookLoginRequest() {
        super();
    }

    public FacebookLoginRequest(String message) {
        super(message);
    }

    public FacebookLoginRequest(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * The sign-in request that FacebookCredential.checkExpired throws once the stored token is past
 * its expiry time.
 */
package com.bramerel.filebrowser.filemanagers.module.facebook.v2.authentication;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The stored Facebook token has expired and must be renewed.
 */
public class FacebookRenewRequest extends FacebookAuthRequest {

    /**
     * Rebuilt from the message alone, matching the parent's write, so a cause is dropped.
     */
    public static final Parcelable.Creator<FacebookRenewRequest> CREATOR = new ExceptionCreator<FacebookRenewRequest>(FacebookRenewRequest.class) {
        @Override
        protected FacebookRenewRequest createFromParcel(Parcel source, ClassLoader loader) {
            return new FacebookRenewRequest(source.readString());
        }
    };

    public FacebookRenewRequest() {
        super();
    }

    public FacebookRenewRequest(String message) {
        super(message);
    }

    public FacebookRenewRequest(String message, Throwable cause) {
        super(message, cause);
    }
}

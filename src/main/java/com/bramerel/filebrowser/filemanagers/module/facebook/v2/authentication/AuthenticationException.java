/*
 * A Facebook sign-in request for when Facebook refused or lacked a credential; as a
 * FacebookAuthRequest it is handled like any other sign-in request.
 */
package com.bramerel.filebrowser.filemanagers.module.facebook.v2.authentication;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Facebook refused or lacks the credential of a call.
 */
public class AuthenticationException extends FacebookAuthRequest {

    /**
     * Rebuilt from the message alone, which is all the parent's write stores, so a cause does not
     * survive parceling.
     */
    public static final Parcelable.Creator<AuthenticationException> CREATOR = new ExceptionCreator<AuthenticationException>(AuthenticationException.class) {
        @Override
        protected AuthenticationException createFromParcel(Parcel source, ClassLoader loader) {
            return new AuthenticationException(source.readString());
        }
    };

    public AuthenticationException() {
        super();
    }

    public AuthenticationException(String message) {
        super(message);
    }

    public AuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}

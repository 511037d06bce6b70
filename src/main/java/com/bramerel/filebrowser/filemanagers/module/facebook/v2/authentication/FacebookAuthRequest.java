package com.bramerel.filebrowser.filemanagers.module.facebook.v2.authentication;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.DocumentFileException;

/**
 * Raised by a job that needs a Facebook sign-in; FacebookPlugin answers it with FacebookAuthFragment,
 * which resumes the job once the user signed in and cancels it otherwise.
 */
public class FacebookAuthRequest extends DocumentFileException {

    public static final Parcelable.Creator<FacebookAuthRequest> CREATOR = new ExceptionCreator<FacebookAuthRequest>(FacebookAuthRequest.class) {
        @Override
        protected FacebookAuthRequest createFromParcel(Parcel source, ClassLoader loader) {
            return new FacebookAuthRequest(source.readString());
        }
    };

    public FacebookAuthRequest() {
        super();
    }

    public FacebookAuthRequest(String message) {
        super(message);
    }

    public FacebookAuthRequest(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public void write(Parcel dest, int flags) {
        dest.writeString(getMessage());
    }
}

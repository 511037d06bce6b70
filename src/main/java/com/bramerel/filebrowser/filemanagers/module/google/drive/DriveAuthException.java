/*
 * An error telling the user that the Drive account of a uri must be added again; it is parceled as
 * its message only.
 */
package com.bramerel.filebrowser.filemanagers.module.google.drive;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.DocumentFileException;

/**
 * Drive could not be reached with the account of the uri; the account must be added again.
 */
public class DriveAuthException extends DocumentFileException {
    /**
     * The creator reads exactly the one string that write stores, so the two must change together;
     * a cause given to the constructor does not survive parceling.
     */
    public static final Parcelable.Creator<DriveAuthException> CREATOR = new ExceptionCreator<DriveAuthException>(DriveAuthException.class) {
        @Override
        protected DriveAuthException createFromParcel(Parcel source, ClassLoader loader) {
            return new DriveAuthException(source.readString());
        }
    };

    public DriveAuthException() {
        super();
    }

    public DriveAuthException(String message) {
        super(message);
    }

    public DriveAuthException(Throwable cause) {
        super(cause);
    }

    @Override
    public void write(Parcel dest, int flags) {
        dest.writeString(getMessage());
    }
}

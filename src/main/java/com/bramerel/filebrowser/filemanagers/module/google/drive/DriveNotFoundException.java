/*
 * A parcelable error that carries a DriveErrorType, whose string resource tells the user what went
 * wrong, and the failing uri. write stores the type's ordinal and then the uri, and CREATOR reads
 * them back in that order.
 */
package com.bramerel.filebrowser.filemanagers.module.google.drive;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.filebrowser.filemanagers.R;

import unnamed.DocumentFileException;

/**
 * A Drive file or account was not found, or Drive refused the request.
 */
public class DriveNotFoundException extends DocumentFileException {
    public static final Parcelable.Creator<DriveNotFoundException> CREATOR = new ExceptionCreator<DriveNotFoundException>(DriveNotFoundException.class) {
        @Override
        protected DriveNotFoundException createFromParcel(Parcel source, ClassLoader loader) {
            // The type is rebuilt from its ordinal, so the enum's constants must keep the same
            // order for writing and reading to agree.
            DriveErrorType error = DriveErrorType.values()[source.readInt()];
            return new DriveNotFoundException(error, (Uri) source.readParcelable(loader));
        }
    };

    public enum DriveErrorType {
        Generic(R.string.drive_error_generic),
        FileDoesntExist(R.string.drive_error_file_not_found),
        ConnectionError(R.string.drive_error_connection),
        AccountDoesntExist(R.string.drive_error_account_not_found);

        /** The string resource that tells the user */
        public final int message;

        DriveErrorType(int message) {
            this.message = message;
        }
    }

    public final DriveErrorType error;
    /** The uri that failed, or null */
    public final Uri uri;

    public DriveNotFoundException() {
        // With no arguments, the error is FileDoesntExist and the uri is null.
        this(DriveErrorType.FileDoesntExist);
    }

    public DriveNotFoundException(DriveErrorType error) {
        this(error, null);
    }

    public DriveNotFoundException(DriveErrorType error, Uri uri) {
        // The message is the type's name, for example "ConnectionError".
        super(error.name());
        this.error = error;
        this.uri = uri;
    }

    @Override
    public void write(Parcel dest, int flags) {
        dest.writeInt(error.ordinal());
        dest.writeParcelable(uri, flags);
    }
}

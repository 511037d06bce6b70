/*
 * Marks a write failure at a uri; it can be parceled through its CREATOR.
 */
package unnamed;

import android.net.Uri;

/**
 * The file at the uri could not be written.
 */
public class CannotWriteException extends UriException {
    public static final android.os.Parcelable.Creator<CannotWriteException> CREATOR = new ExceptionCreator<CannotWriteException>(CannotWriteException.class) {
        @Override
        protected CannotWriteException createFromParcel(android.os.Parcel source, ClassLoader loader) {
            // Rebuilds the exception from the uri read from the parcel, using the one-argument
            // constructor.
            return new CannotWriteException(Uri.CREATOR.createFromParcel(source));
        }
    };

    public CannotWriteException(Uri uri) {
        super(uri);
    }

    public CannotWriteException(Uri uri, Throwable cause) {
        super(uri, cause);
    }
}

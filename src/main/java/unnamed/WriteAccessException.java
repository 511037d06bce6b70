package unnamed;

import android.net.Uri;

/**
 * Writing needs the user's grant for the storage that holds the file.
 */
public class WriteAccessException extends UriException {
    public static final android.os.Parcelable.Creator<WriteAccessException> CREATOR = new ExceptionCreator<WriteAccessException>(WriteAccessException.class) {
        @Override
        protected WriteAccessException createFromParcel(android.os.Parcel source, ClassLoader loader) {
            return new WriteAccessException(Uri.CREATOR.createFromParcel(source));
        }
    };

    public WriteAccessException(Uri uri) {
        super(uri);
    }

}

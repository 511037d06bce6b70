package unnamed;

import android.net.Uri;

/**
 * The server of the uri could not be reached or gave no usable answer.
 */
public class NoConnectionException extends UriException {
    public static final android.os.Parcelable.Creator<NoConnectionException> CREATOR = new ExceptionCreator<NoConnectionException>(NoConnectionException.class) {
        @Override
        protected NoConnectionException createFromParcel(android.os.Parcel source, ClassLoader loader) {
            return new NoConnectionException(Uri.CREATOR.createFromParcel(source));
        }
    };

    public NoConnectionException(Uri uri) {
        super(uri);
    }
}

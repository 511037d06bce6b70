package unnamed;

import android.net.Uri;

/**
 * The uri cannot be reached now, e.g. its storage volume is not mounted.
 */
public class UriAccessException extends UriException {
    public static final android.os.Parcelable.Creator<UriAccessException> CREATOR = new ExceptionCreator<UriAccessException>(UriAccessException.class) {
        @Override
        protected UriAccessException createFromParcel(android.os.Parcel source, ClassLoader loader) {
            return new UriAccessException(Uri.CREATOR.createFromParcel(source));
        }
    };

    public UriAccessException(Uri uri) {
        super(uri);
    }
}

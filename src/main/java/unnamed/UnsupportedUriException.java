/*
 * A uri error for a uri that no file system handles; its creator rebuilds it from the uri read
 * with Uri.CREATOR, which mirrors what UriException.write writes.
 */
package unnamed;

import android.net.Uri;

/**
 * No file system handles the uri.
 */
public class UnsupportedUriException extends UriException {
    public static final android.os.Parcelable.Creator<UnsupportedUriException> CREATOR = new ExceptionCreator<UnsupportedUriException>(UnsupportedUriException.class) {
        @Override
        protected UnsupportedUriException createFromParcel(android.os.Parcel source, ClassLoader loader) {
            return new UnsupportedUriException(Uri.CREATOR.createFromParcel(source));
        }
    };

    public UnsupportedUriException(Uri uri) {
        super(uri);
    }
}

/*
 * A uri that is already taken, parcelled through the uri alone.
 */
package unnamed;

import android.net.Uri;

/**
 * A file already stands at the uri.
 */
public class AlreadyExistsException extends UriException {
    public static final android.os.Parcelable.Creator<AlreadyExistsException> CREATOR = new ExceptionCreator<AlreadyExistsException>(AlreadyExistsException.class) {
        @Override
        protected AlreadyExistsException createFromParcel(android.os.Parcel source, ClassLoader loader) {
            // Reads a Uri in Uri's own parcel format, so whatever wrote the parcel must have used
            // that format.
            return new AlreadyExistsException(Uri.CREATOR.createFromParcel(source));
        }
    };

    public AlreadyExistsException(Uri uri) {
        super(uri);
    }
}

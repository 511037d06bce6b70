package unnamed;

import android.net.Uri;

/**
 * The file of the uri is gone, so the operation was dropped.
 */
public class CancelledException extends UriException {
    public static final android.os.Parcelable.Creator<CancelledException> CREATOR = new ExceptionCreator<CancelledException>(CancelledException.class) {
        @Override
        protected CancelledException createFromParcel(android.os.Parcel source, ClassLoader loader) {
            return new CancelledException(Uri.CREATOR.createFromParcel(source));
        }
    };

    public CancelledException(Uri uri) {
        super(uri);
    }
}

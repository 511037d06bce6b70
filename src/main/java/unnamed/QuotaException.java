package unnamed;

import android.net.Uri;

/**
 * The server of the uri could not be reached or gave no usable answer.
 */
public class QuotaException extends UriException {
    public static final android.os.Parcelable.Creator<QuotaException> CREATOR = new ExceptionCreator<QuotaException>(QuotaException.class) {
        @Override
        protected QuotaException createFromParcel(android.os.Parcel source, ClassLoader loader) {
            return new QuotaException(Uri.CREATOR.createFromParcel(source));
        }
    };

    public QuotaException(Uri uri) {
        super(uri);
    }
}

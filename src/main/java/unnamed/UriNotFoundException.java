/*
 * A uri error for a uri at which nothing exists; its creator rebuilds it from the uri read back
 * with Uri.CREATOR, which mirrors UriException.write.
 */
package unnamed;

import android.net.Uri;

/**
 * Nothing stands at the uri.
 */
public class UriNotFoundException extends UriException {
    public static final android.os.Parcelable.Creator<UriNotFoundException> CREATOR = new ExceptionCreator<UriNotFoundException>(UriNotFoundException.class) {
        @Override
        protected UriNotFoundException createFromParcel(android.os.Parcel source, ClassLoader loader) {
            return new UriNotFoundException(Uri.CREATOR.createFromParcel(source));
        }
    };

    public UriNotFoundException(Uri uri) {
        super(uri);
    }
}

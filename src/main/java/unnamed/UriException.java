/*
 * The base of the uri errors: it carries the uri, uses the uri's text as the message and parcels
 * only the uri.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;

/**
 * A file-system error about one uri.
 */
public class UriException extends DocumentFileException {

    public final Uri uri;

    public UriException(Uri uri) {
        this(uri, null);
    }

    public UriException(Uri uri, Throwable cause) {
        // String.valueOf turns a null uri into the message "null".
        super(String.valueOf(uri), cause);
        this.uri = uri;
    }

    @Override
    public void write(Parcel dest, int flags) {
        Uri.writeToParcel(dest, uri);
    }
}

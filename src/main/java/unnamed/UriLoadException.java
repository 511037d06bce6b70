/*
 * UriException subtype holding a Uri and an optional cause; the single-argument constructor passes
 * a null cause.
 */
package unnamed;

import android.net.Uri;

public class UriLoadException extends UriException {
    public UriLoadException(Uri uri) {
        this(uri, (Throwable) null);
    }

    public UriLoadException(Uri uri, Throwable th) {
        super(uri, th);
    }
}

/*
 * Carries only a message through a parcel.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The file system refused the operation.
 */
public class AccessDeniedException extends DocumentFileException {

    public static final Parcelable.Creator<AccessDeniedException> CREATOR = new ExceptionCreator<AccessDeniedException>(AccessDeniedException.class) {
        @Override
        protected AccessDeniedException createFromParcel(Parcel source, ClassLoader loader) {
            // This must mirror write: one string out, one string back in.
            return new AccessDeniedException(source.readString());
        }
    };

    public AccessDeniedException(String message) {
        super(message);
    }

    /**
     * The uri's text becomes the message; a null uri gives "null".
     */
    public AccessDeniedException(Uri uri) {
        super(String.valueOf(uri));
    }

    @Override
    public void write(Parcel dest, int flags) {
        dest.writeString(getMessage());
    }
}

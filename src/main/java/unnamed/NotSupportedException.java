/*
 * Signals an operation the file system lacks. It carries no state, so the parcel creator builds a
 * new instance and reads nothing from the parcel.
 */
package unnamed;

/**
 * The file system does not offer the operation.
 */
public class NotSupportedException extends DocumentFileException {

    public static final android.os.Parcelable.Creator<NotSupportedException> CREATOR = new ExceptionCreator<NotSupportedException>(NotSupportedException.class) {
        @Override
        protected NotSupportedException createFromParcel(android.os.Parcel source, ClassLoader loader) {
            return new NotSupportedException();
        }
    };

    public NotSupportedException() {
        super();
    }
}

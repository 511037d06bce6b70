package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

/**
 * Base of the file-system errors. Unchecked, so file nodes may throw it from any call; it is
 * Parcelable so a job can hand it to the screen that handles it.
 */
public class DocumentFileException extends RuntimeException implements Parcelable {

    public DocumentFileException() {
        super();
    }

    public DocumentFileException(String message) {
        super(message);
    }

    public DocumentFileException(Throwable cause) {
        super(cause);
    }

    public DocumentFileException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Writes the fields that the subclass's creator reads back. Writes nothing by default.
     */
    public void write(Parcel dest, int flags) {
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        write(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creator for a subclass: it only has to read back what {@link #write} wrote.
     */
    public static abstract class ExceptionCreator<T extends DocumentFileException> implements Parcelable.Creator<T> {
        private final Class<T> type;

        public ExceptionCreator(Class<T> type) {
            this.type = type;
        }

        protected abstract T createFromParcel(Parcel source, ClassLoader loader);

        @Override
        public final T createFromParcel(Parcel source) {
            return createFromParcel(source, type.getClassLoader());
        }

        @Override
        @SuppressWarnings("unchecked")
        public final T[] newArray(int size) {
            return (T[]) Array.newInstance(type, size);
        }
    }
}

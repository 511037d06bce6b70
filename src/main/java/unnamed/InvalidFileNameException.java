package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Joiner;

/**
 * A file name holds characters that the target file system does not allow.
 */
public class InvalidFileNameException extends UriException {

    public static final Parcelable.Creator<InvalidFileNameException> CREATOR = new ExceptionCreator<InvalidFileNameException>(InvalidFileNameException.class) {
        @Override
        protected InvalidFileNameException createFromParcel(Parcel source, ClassLoader loader) {
            Uri uri = Uri.CREATOR.createFromParcel(source);
            String name = source.readString();
            String[] invalidStrs = source.createStringArray();
            return new InvalidFileNameException(uri, name, invalidStrs, source.readInt() != 0);
        }
    };

    /** The rejected name */
    public final String name;
    /** The parts of the name that are not allowed */
    public final String[] invalidStrs;
    /** Whether the dialog offers to skip this file */
    public final boolean showSkip;

    public InvalidFileNameException(Uri uri, String name, String[] invalidStrs, boolean showSkip) {
        super(uri);
        this.name = name;
        this.invalidStrs = invalidStrs;
        this.showSkip = showSkip;
    }

    /** The invalid parts, separated by spaces */
    public String getInvalidString() {
        return Joiner.on(' ').join(invalidStrs);
    }

    @Override
    public void write(Parcel dest, int flags) {
        super.write(dest, flags);
        dest.writeString(name);
        dest.writeStringArray(invalidStrs);
        dest.writeInt(showSkip ? 1 : 0);
    }
}

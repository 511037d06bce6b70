package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A copy, move or rename would land on a file that already has the name.
 */
public class DuplicateNameException extends UriException {

    public static final Parcelable.Creator<DuplicateNameException> CREATOR = new ExceptionCreator<DuplicateNameException>(DuplicateNameException.class) {
        @Override
        protected DuplicateNameException createFromParcel(Parcel source, ClassLoader loader) {
            Uri uri = Uri.CREATOR.createFromParcel(source);
            Uri target = Uri.CREATOR.createFromParcel(source);
            String name = source.readString();
            boolean[] flags = source.createBooleanArray();
            return new DuplicateNameException(uri, target, name, flags[0], flags[1], flags[2]);
        }
    };

    /** The file that already stands at the target */
    public final Uri target;
    /** Its name */
    public final String name;
    /** Whether merging folders is offered */
    public final boolean canMerge;
    /** Whether overwriting is offered */
    public final boolean canOverwrite;
    /** Whether keeping both under a new name is offered */
    public final boolean canRename;

    public DuplicateNameException(Uri source, Uri target, String name) {
        this(source, target, name, true, true, true);
    }

    public DuplicateNameException(Uri source, Uri target, String name, boolean canMerge, boolean canOverwrite, boolean canRename) {
        super(source);
        this.target = target;
        this.name = name;
        this.canMerge = canMerge;
        this.canOverwrite = canOverwrite;
        this.canRename = canRename;
    }

    @Override
    public void write(Parcel dest, int flags) {
        super.write(dest, flags);
        Uri.writeToParcel(dest, target);
        dest.writeString(name);
        dest.writeBooleanArray(new boolean[] { canMerge, canOverwrite, canRename });
    }
}

package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;

/**
 * One step of a transfer: a source, the folder it goes to and an optional new name. A job that
 * finds more work pushes new steps onto the {@link TaskStack} it runs on.
 */
public abstract class FileJob implements TransferTask {

    /** The tag that each subclass writes ahead of the fields, so that CREATOR knows the class. */
    public enum JobType {
        COPY, COPY_CHILDREN, MOVE, RENAME, CLEANUP
    }

    public static final Parcelable.Creator<FileJob> CREATOR = new Parcelable.Creator<FileJob>() {
        @Override
        public FileJob createFromParcel(Parcel in) {
            switch ((JobType) in.readSerializable()) {
                case COPY:
                    return new CopyTask(in);
                case COPY_CHILDREN:
                    return new CopyChildrenTask(in);
                case MOVE:
                    return new MoveFileTask(in);
                case RENAME:
                    return new RenameFileJob(in);
                default:
                    return new CleanupJob(in);
            }
        }

        @Override
        public FileJob[] newArray(int size) {
            return new FileJob[size];
        }
    };

    private final Uri source;
    private final Uri destination;
    protected String newName;
    protected boolean overwrite;
    /** Set once a name conflict has been seen, so that later attempts may reuse the target. */
    protected boolean merge;
    private long size;
    private transient FileInfo result;

    protected FileJob(Uri source, Uri destination, String newName, boolean overwrite) {
        this.source = source;
        this.destination = destination;
        this.newName = newName;
        this.overwrite = overwrite;
    }

    protected FileJob(Parcel in) {
        source = in.readParcelable(Uri.class.getClassLoader());
        destination = in.readParcelable(Uri.class.getClassLoader());
        newName = in.readString();
        overwrite = in.readByte() != 0;
        merge = in.readByte() != 0;
        size = in.readLong();
    }

    public Uri getSource() {
        return source;
    }

    public Uri getDestination() {
        return destination;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public long getProgressTotal() {
        return size;
    }

    public FileInfo getResult() {
        return result;
    }

    protected void setResult(FileInfo result) {
        this.result = result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(source, flags);
        out.writeParcelable(destination, flags);
        out.writeString(newName);
        out.writeByte((byte) (overwrite ? 1 : 0));
        out.writeByte((byte) (merge ? 1 : 0));
        out.writeLong(size);
    }
}

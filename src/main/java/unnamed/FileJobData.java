/*
 * Parcelable holder of the values a running file job was given for one uri, plus the resume flag.
 * writeToParcel writes the uri, then the count, then each key followed by its value, then the
 * flag. CREATOR reads them back in exactly that order, so the two must change together.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.bramerel.filebrowser.filemanagers.jobs.JobData;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils;

/**
 * Data for a running file job about one uri: values keyed by the string resource of their field
 * (a password, a token, ...) and whether the job goes on with them.
 */
public class FileJobData implements JobData {

    public static final Parcelable.Creator<FileJobData> CREATOR =
            new ParcelUtils.ParcelCreator<FileJobData>(FileJobData.class) {
        @Override
        protected FileJobData createFromParcel(Parcel in, ClassLoader loader) {
            Uri uri = in.readParcelable(loader);
            int size = in.readInt();
            // Example: two entries arrive as count 2 followed by key, value, key, value; the array
            // is presized to match.
            SparseArray<String> values = new SparseArray<>(size);
            for (int i = 0; i < size; i++) {
                // put replaces on a repeated key, which cannot happen with data written from a
                // SparseArray.
                values.put(in.readInt(), in.readString());
            }
            return new FileJobData(uri, values, ParcelUtils.readBoolean(in));
        }
    };

    public final Uri uri;
    public final SparseArray<String> values;
    public final boolean resume;

    public FileJobData(Uri uri, SparseArray<String> values, boolean resume) {
        this.uri = uri;
        this.values = values;
        this.resume = resume;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeInt(values.size());
        // keyAt and valueAt walk the entries by index, in ascending key order.
        for (int i = 0; i < values.size(); i++) {
            dest.writeInt(values.keyAt(i));
            dest.writeString(values.valueAt(i));
        }
        ParcelUtils.writeBoolean(dest, resume);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

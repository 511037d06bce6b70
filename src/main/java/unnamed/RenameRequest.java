/*
 * Parcelable job payload holding the new name for a rename; writeToParcel writes that one string
 * and CREATOR reads it back into a new request.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.filebrowser.filemanagers.jobs.JobData;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils;

public class RenameRequest implements JobData {

    public final String newName;

    public RenameRequest(String newName) {
        this.newName = newName;
    }

    public static final Parcelable.Creator<RenameRequest> CREATOR = new ParcelUtils.ParcelCreator<RenameRequest>(RenameRequest.class) {
        @Override
        protected RenameRequest createFromParcel(Parcel source, ClassLoader loader) {
            // Reads the string from the position where writeToParcel wrote it; any new field must
            // be written and read in the same order.
            String newName = source.readString();
            return new RenameRequest(newName);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(newName);
    }
}

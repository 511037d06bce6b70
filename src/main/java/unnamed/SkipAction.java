/*
 * A parcelable marker with no fields: writeToParcel writes nothing and the creator builds a fresh
 * instance without reading, so any two copies carry the same content.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.filebrowser.filemanagers.jobs.JobData;

/**
 * Tells a waiting job to skip the item it stopped at.
 */
public class SkipAction implements JobData {

    public static final Parcelable.Creator<SkipAction> CREATOR = new Parcelable.Creator<SkipAction>() {
        @Override
        public SkipAction createFromParcel(Parcel in) {
            // Nothing was written, so nothing is read back.
            return new SkipAction();
        }

        @Override
        public SkipAction[] newArray(int size) {
            return new SkipAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}

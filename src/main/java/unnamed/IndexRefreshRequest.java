/*
 * Asks IndexRefreshJob to refresh the file index. The request carries no parameters, so it writes
 * nothing to a parcel, and the creator builds a fresh request without reading anything.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.filebrowser.filemanagers.jobs.JobOwner;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils.ParcelCreator;

public class IndexRefreshRequest extends JobRequest {

    private static final JobOwner OWNER = new JobOwner(IndexRefreshJob.class);

    public static final Parcelable.Creator<IndexRefreshRequest> CREATOR =
        new ParcelCreator<IndexRefreshRequest>(IndexRefreshRequest.class) {

        @Override
        protected IndexRefreshRequest createFromParcel(Parcel in, ClassLoader loader) {
            return new IndexRefreshRequest();
        }
    };

    public IndexRefreshRequest() {
        // Every request is owned by IndexRefreshJob through the shared OWNER.
        super(OWNER, true, true);
    }

    /**
     * Writes nothing, which matches createFromParcel reading nothing. Both sides of the parcel
     * have to agree, so a field added here must also be read there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}

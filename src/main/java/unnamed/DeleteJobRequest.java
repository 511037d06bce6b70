package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.filebrowser.filemanagers.jobs.JobOwner;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils.ParcelCreator;

public class DeleteJobRequest extends JobRequest {

    private static final JobOwner OWNER = new JobOwner(DeleteJob.class);

    public static final Parcelable.Creator<DeleteJobRequest> CREATOR =
        new ParcelCreator<DeleteJobRequest>(DeleteJobRequest.class) {

        @Override
        protected DeleteJobRequest createFromParcel(Parcel in, ClassLoader loader) {
            // writeToParcel writes nothing, so unparceling just builds a fresh request.
            return new DeleteJobRequest();
        }
    };

    public DeleteJobRequest() {
        // Every request is owned by DeleteJob through the shared OWNER.
        super(OWNER, true, true);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}

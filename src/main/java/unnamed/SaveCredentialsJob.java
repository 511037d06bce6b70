/*
 * Runs as a background job that writes one key/value pair into the shared file system cache,
 * passing true as the third argument of put. Params carries the two strings across a Parcel,
 * written and read back in the same order, key then value. setRequest stores the request, and
 * runJob needs it set first; runJob does the single put and returns no feedback.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundJob;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.jobs.JobOwner;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils;

/**
 * Stores a credential (e.g. an account's token JSON) persistently in the file systems' cache,
 * where the file system of the account reads it under the same key.
 */
public class SaveCredentialsJob extends BackgroundJob<JobFeedback> {

    private static final JobOwner OWNER = new JobOwner(SaveCredentialsJob.class);

    private Params params;

    @Override
    public void setRequest(JobRequest request) {
        params = (Params) request;
    }

    @Override
    protected JobFeedback runJob() {
        FileSystemManager.getInstance().cache.put(params.key, params.value, true);
        return null;
    }

    public static class Params extends JobRequest {
        public static final Parcelable.Creator<Params> CREATOR = new ParcelUtils.ParcelCreator<Params>(Params.class) {
            @Override
            protected Params createFromParcel(Parcel in, ClassLoader classLoader) {
                // Java evaluates arguments left to right, so the first read is the key, matching
                // writeToParcel. Swapping either side would store the value under its own text as
                // the key.
                return new Params(in.readString(), in.readString());
            }
        };

        final String key;
        final String value;

        public Params(String key, String value) {
            super(OWNER, true);
            this.key = key;
            this.value = value;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            dest.writeString(value);
        }
    }
}

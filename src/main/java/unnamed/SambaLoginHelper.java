/*
 * Runs as a background job that makes one SMB server forget its saved login. create wraps the
 * server URI in an Args request, which crosses a Parcel as that single URI. runJob reads the
 * request kept by setRequest, so setRequest must be called first or args is null. runJob then
 * removes the cache entry keyed by the URI text, resets the shared SMB sessions and reports the
 * URI as changed, returning no feedback.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundJob;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.jobs.JobOwner;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

/**
 * Changes the login of an SMB server: forgets the saved login, so the next access asks again.
 */
public class SambaLoginHelper extends BackgroundJob<JobFeedback> {

    private static final JobOwner OWNER = new JobOwner(SambaLoginHelper.class);

    private Args args;

    public static Args create(Uri server) {
        return new Args(server);
    }

    @Override
    public void setRequest(JobRequest request) {
        args = (Args) request;
    }

    @Override
    protected JobFeedback runJob() {
        // The key is the URI's string form, so it must equal the key under which the login was
        // cached, or nothing is removed.
        FileSystemManager.getInstance().cache.remove(args.server.toString());
        SmbSessionManager.Holder.get().reset();
        UriUtils.notifyUriChanged(args.server);
        return null;
    }

    public static class Args extends JobRequest {
        public static final Parcelable.Creator<Args> CREATOR = new ParcelUtils.ParcelCreator<Args>(Args.class) {
            @Override
            protected Args createFromParcel(Parcel in, ClassLoader classLoader) {
                // Reads back the one parcelable that writeToParcel writes, using Uri's class
                // loader.
                return new Args((Uri) in.readParcelable(Uri.class.getClassLoader()));
            }
        };

        final Uri server;

        Args(Uri server) {
            super(OWNER, true);
            this.server = server;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(server, flags);
        }
    }
}

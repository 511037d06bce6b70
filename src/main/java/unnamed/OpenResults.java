package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundJob;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.jobs.JobOwner;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;
import com.bramerel.filebrowser.filemanagers.provider.FileContentProvider;
import com.bramerel.filebrowser.filemanagers.util.ApiLevel;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils;

/**
 * Prepares a file for opening in another app: reads its info and turns it into a uri the other
 * app can read, downloading a remote file to the cache first.
 */
public class OpenResults extends BackgroundJob<OpenResults.Result> {

    private static final JobOwner OWNER = new JobOwner(OpenResults.class);

    private Request request;

    /**
     * @param chooser      true when the file goes back to an app that asked us to pick one
     * @param addToRecents whether the opened file is added to the recent files
     */
    public static Request newRequest(Uri uri, boolean chooser, boolean addToRecents) {
        return new Request(uri, chooser, addToRecents);
    }

    @Override
    public void setRequest(JobRequest request) {
        this.request = (Request) request;
    }

    @Override
    protected Result runJob() throws Exception {
        FileInfo info = fileSystemResolver.getNode(request.uri).getFileInfo();
        boolean driveDoc = info.mimetype != null && info.mimetype.subtype.startsWith("vnd.google-apps");
        Uri uri = request.uri;
        if (!driveDoc) {
            final String title = context.getString(R.string.openjob_title);
            String path = fileSystemResolver.settings.downloadToCache(request.uri, fileSystemResolver, new ProgressListener() {
                @Override
                public void onProgress(long done, long total) {
                    notifyProgress(title, "", FileUtils.percent(done, total), "", "", -1, R.drawable.ic_download);
                }
            });
            uri = ApiLevel.isAtLeast(24) ? FileContentProvider.uriForPath(path) : Uri.fromFile(new java.io.File(path));
        }
        return new Result(uri, info, driveDoc, request.chooser, request.addToRecents);
    }

    /** A file ready to be handed to another app. */
    public static class Result implements JobFeedback {
        /** The uri to give the other app. */
        public final Uri uri;
        public final FileInfo fileInfo;
        public final boolean isDriveDoc;
        public final boolean chooser;
        public final boolean addToRecents;

        Result(Uri uri, FileInfo fileInfo, boolean isDriveDoc, boolean chooser, boolean addToRecents) {
            this.uri = uri;
            this.fileInfo = fileInfo;
            this.isDriveDoc = isDriveDoc;
            this.chooser = chooser;
            this.addToRecents = addToRecents;
        }
    }

    public static class Request extends JobRequest {
        public static final Parcelable.Creator<Request> CREATOR = new ParcelUtils.ParcelCreator<Request>(Request.class) {
            @Override
            protected Request createFromParcel(Parcel in, ClassLoader classLoader) {
                return new Request((Uri) in.readParcelable(Uri.class.getClassLoader()), in.readByte() != 0, in.readByte() != 0);
            }
        };

        final Uri uri;
        final boolean chooser;
        final boolean addToRecents;

        Request(Uri uri, boolean chooser, boolean addToRecents) {
            super(OWNER, true);
            this.uri = uri;
            this.chooser = chooser;
            this.addToRecents = addToRecents;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(uri, flags);
            dest.writeByte((byte) (chooser ? 1 : 0));
            dest.writeByte((byte) (addToRecents ? 1 : 0));
        }
    }
}

/*
 * Background job that creates a directory with a given name under a parent URI. The arguments
 * arrive as RenameArgs through setRequest. A later RenameRequest can replace the name and start
 * the job again through the registered listener. runJob resolves the parent node, logs a folder
 * analytics event, builds a directory FileInfo and asks the node to create it as a child,
 * returning null.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundJob;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.jobs.JobOwner;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;
import com.bramerel.filebrowser.filemanagers.jobs.RequestListener;
import com.bramerel.filebrowser.filemanagers.module.one_drive.AuthRequiredException;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils.ParcelCreator;

public class RenameJob extends BackgroundJob<JobFeedback.Result> {

    Uri parentUri;
    String dirName;

    /**
     * Only the name changes; parentUri keeps the value set by setRequest.
     */
    protected final RequestListener<RenameRequest> renameListener = new RequestListener<RenameRequest>() {
        @Override
        public void onRequest(RenameRequest request) {
            dirName = request.newName;
            start();
        }
    };

    public RenameJob() {
        listeners.put(RenameRequest.class, renameListener);
    }

    public static JobRequest create(String dirName, Uri parentUri) {
        return new RenameArgs(dirName, parentUri);
    }

    @Override
    public void setRequest(JobRequest request) {
        // Any JobRequest other than RenameArgs makes this cast throw ClassCastException.
        RenameArgs args = (RenameArgs) request;
        dirName = args.newDirName;
        parentUri = args.parent;
    }

    @Override
    protected JobFeedback.Result runJob() throws AccessDeniedException, AuthException, OperationFailedException, NotSupportedException, AlreadyExistsException, CannotWriteException, NoConnectionException, AuthRequiredException, InvalidFileNameException {
        FileNode dir = fileSystemResolver.getNode(parentUri);
        Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_FILE_MANAGER_FOLDER);

        FileInfo.FileInfoBuilder builder = FileInfo.builder();
        builder.isDir = true;
        builder.name = dirName;
        FileInfo dirInfo = builder.build();
        try {
            dir.createChild(dirInfo, false);
        } catch (InvalidFileNameException e) {
            throw new InvalidFileNameException(e.uri, e.name, e.invalidStrs, false);
        }

        return null;
    }

    public static class RenameArgs extends JobRequest {

        public static final Parcelable.Creator<RenameArgs> CREATOR = new ParcelCreator<RenameArgs>(RenameArgs.class) {
            @Override
            protected RenameArgs createFromParcel(Parcel in, ClassLoader loader) {
                // Read in the same order writeToParcel writes: the name first, then the parent
                // URI.
                String name = in.readString();
                Uri parent = in.readParcelable(loader);
                return new RenameArgs(name, parent);
            }
        };

        /**
         * One owner is shared by all RenameArgs and ties each of them to RenameJob.
         */
        private static final JobOwner owner = new JobOwner(RenameJob.class);
        public final String newDirName;
        public final Uri parent;

        protected RenameArgs(String newDirName, Uri parent) {
            super(owner, true);
            this.newDirName = newDirName;
            this.parent = parent;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(newDirName);
            dest.writeParcelable(parent, flags);
        }
    }
}

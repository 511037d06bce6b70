package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.filebrowser.filemanagers.filesystem.AccountFileSystem;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystem;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundJob;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.jobs.JobOwner;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils;

/**
 * Job that checks whether an account's URI is recognised by the file system for its scheme. It
 * only takes its account from a LogoutParams request.
 */
public class CloudLogoutJob extends BackgroundJob {
    /**
     * The account to logout from.
     */
    private CloudAccount account;

    /**
     * @return logout params.
     */
    public static LogoutParams newLogoutJob(CloudAccount account) {
        return new LogoutParams(account);
    }

    @Override
    public void setRequest(JobRequest request) {
        try {
            // A request of any other type is logged and ignored, and the account field keeps its
            // previous value.
            LogoutParams lp = (LogoutParams) request;
            account = lp.account;
        } catch (ClassCastException ex) {
            Logs.error("CloudLogoutJob", ex.getMessage(), ex);
        }
    }

    @Override
    protected JobFeedback runJob() {
        Uri accountUri = account.getUri();
        // The file system is chosen by the URI scheme alone.
        FileSystem fs = FileSystemManager.instance.getFileSystem(accountUri.getScheme());
        LogoutResult res = new LogoutResult();
        // If the scheme maps to a file system that is not an AccountFileSystem, the result keeps
        // its default, which is not logged out.
        if (fs instanceof AccountFileSystem) {
            // The flag is whether the file system logged the account out.
            res.setLoggedOut(((AccountFileSystem) fs).logOut(accountUri));
        }
        return res;
    }

    /**
     * JobFeedback implementation for the CloudLogoutJob.
     */
    public class LogoutResult implements JobFeedback {
        /* whether we did logout */
        private boolean loggedOut;

        /**
         * @return {@code true} iff the account has been logged out.
         */
        public boolean isLoggedOut() {
            return loggedOut;
        }

        /**
         * @param loggedOut whether we did logout
         */
        public void setLoggedOut(boolean loggedOut) {
            this.loggedOut = loggedOut;
        }
    }

    public static class LogoutParams extends JobRequest {

        private static final JobOwner tag = new JobOwner(CloudLogoutJob.class);

        private CloudAccount account;

        /**
         * Constructor
         */
        public LogoutParams(CloudAccount account) {
            super(tag, true);
            this.account = account;
        }

        /* (non-Javadoc)
         * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the account is written. readFromParcel must read exactly this one field, in the
            // same order.
            dest.writeParcelable(account, flags);
        }

        /**
         * Reads the request from a Parcel.
         *
         * @param in     Parcel with which the request is written.
         */
        private void readFromParcel(Parcel in, ClassLoader classLoader) {
            /*
             * Implementation Notes: Entry must be read in the order that it
             * was written.
             */
            account = in.readParcelable(classLoader);
        }

        /**
         * {@link Parcelable.Creator} for this class.
         */
        @SuppressWarnings("unused")
        public static final Parcelable.Creator<LogoutParams> CREATOR =
                new ParcelUtils.ParcelCreator<LogoutParams>(LogoutParams.class) {
                    @Override
                    protected LogoutParams createFromParcel(Parcel source, ClassLoader classLoader) {
                        return new LogoutParams(source, classLoader);
                    }
                };

        /**
         * Constructor used by {@link #CREATOR}.
         *
         * @param in Parcel with which the request is written.
         */
        private LogoutParams(Parcel in, ClassLoader classLoader) {
            // Uses the same owner tag and flag as the public constructor, so an unparcelled
            // request matches the original.
            super(tag, true);
            readFromParcel(in, classLoader);
        }

    }

}

/*
 * Copies the APKs of installed apps into a backup folder and counts how many copies succeeded. A
 * Request holds an ordered map from each APK's source uri to its file name, plus the target folder
 * and the overwrite flag. It crosses a Parcel with the map packed into a Bundle keyed by the uri
 * strings. setRequest must run before runJob, which reads the stored request. runJob resolves the
 * folder and then, for each APK, creates a child file, streams the bytes into it, and logs the
 * outcome.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundJob;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.jobs.JobOwner;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Copies the APKs of installed apps into the backup folder, one file per app.
 */
public class AppBackupJob extends BackgroundJob<AppBackupJob.Result> {

    static final JobOwner OWNER = new JobOwner(AppBackupJob.class);

    private Request request;

    public static final class Result implements JobFeedback {
        /** The number of APKs copied. */
        public final int backupCount;

        Result(int backupCount) {
            this.backupCount = backupCount;
        }
    }

    static final class Request extends JobRequest {

        public static final Parcelable.Creator<Request> CREATOR =
                new ParcelUtils.ParcelCreator<Request>(Request.class) {
                    @Override
                    protected Request createFromParcel(Parcel in, ClassLoader loader) {
                        Uri destination = in.readParcelable(loader);
                        // Reads happen in the same order that writeToParcel writes them
                        // (destination, then overwrite as an int, then the bundle), so the two
                        // methods must change together.
                        boolean overwrite = in.readInt() != 0;
                        Bundle bundle = in.readBundle(loader);
                        LinkedHashMap<Uri, String> apks = new LinkedHashMap<>();
                        // Bundle keys are strings, so each uri string is parsed back into a Uri.
                        for (String key : bundle.keySet()) {
                            apks.put(Uri.parse(key), bundle.getString(key));
                        }
                        return new Request(apks, destination, overwrite);
                    }
                };

        final LinkedHashMap<Uri, String> apks;
        final Uri destination;
        final boolean overwrite;

        Request(LinkedHashMap<Uri, String> apks, Uri destination, boolean overwrite) {
            super(OWNER, false);
            this.apks = apks;
            this.destination = destination;
            this.overwrite = overwrite;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(destination, flags);
            dest.writeInt(overwrite ? 1 : 0);
            Bundle bundle = new Bundle();
            for (Map.Entry<Uri, String> apk : apks.entrySet()) {
                bundle.putString(apk.getKey().toString(), apk.getValue());
            }
            dest.writeBundle(bundle);
        }
    }

    @Override
    public void setRequest(JobRequest request) {
        this.request = (Request) request;
    }

    /**
     * An APK that cannot be copied is logged and skipped; the others are still copied.
     */
    @Override
    protected Result runJob() {
        int count = 0;
        // The folder is resolved once, outside the per-APK try, so a failure here is not caught by
        // the loop's handler and ends the whole run.
        FileNode folder = fileSystemResolver.getNode(request.destination);
        for (Map.Entry<Uri, String> apk : request.apks.entrySet()) {
            // Cancellation is checked only between APKs, so a copy already in progress finishes
            // and is counted.
            if (isCancelled()) {
                break;
            }
            InputStream in = null;
            OutputStream out = null;
            try {
                FileNode source = fileSystemResolver.getNode(apk.getKey());
                FileInfo.FileInfoBuilder builder = FileInfo.builder();
                builder.name = apk.getValue();
                builder.mimetype = MimeType.APK;
                builder.isFile = true;
                // The copy is named by the map value and typed as an APK. request.overwrite
                // decides what happens when a file with that name already exists.
                FileInfo copy = folder.createChild(builder.build(), request.overwrite);
                in = source.openInputStream();
                out = fileSystemResolver.getNode(copy.uri()).openOutputStream(source.getFileInfo().size);
                ByteStreams.copy(in, out);
                // out is closed explicitly and then set to null. A failing close therefore goes to
                // the catch and the copy is not counted, and finally does not close it a second
                // time.
                out.close();
                out = null;
                count++;
                Logs.info(this, "Backed up ", copy.uri());
            } catch (Exception e) {
                Logs.error(this, e, "Couldn't back up ", apk.getKey());
            } finally {
                Closeables.closeQuietly(in);
                try {
                    // The true argument makes Closeables swallow a close failure, but the method
                    // still declares IOException, hence the empty catch.
                    Closeables.close(out, true);
                } catch (java.io.IOException ignored) {
                }
            }
        }
        // For example, three APKs with one failing copy give a backupCount of 2.
        return new Result(count);
    }
}

/*
 * Gathers a file's properties as name/value pairs for display. setRequest must run first, because
 * runJob reads the uri it stores. runJob resolves the node, and for a folder, count walks the tree
 * recursively, adding to the files, folders and bytes counters. build turns the counters and the
 * root info into a result. Partial results are published at most about every half second, and the
 * final one is returned with complete set to true.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundJob;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.jobs.JobOwner;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;
import com.bramerel.filebrowser.filemanagers.jobs.JobStatus;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the properties of a file; for a folder it also counts and sizes what it holds,
 * reporting the totals as they grow.
 */
public class FileDetailsJob extends BackgroundJob<FileDetailsJob.FileDetailsResult> {

    /**
     * A single owner, shared by every request of this job.
     */
    private static final JobOwner OWNER = new JobOwner(FileDetailsJob.class);

    private Uri uri;
    private long files;
    private long folders;
    private long bytes;
    /**
     * Time of the last progress result in milliseconds; it starts at 0, so the first folder to
     * finish always publishes.
     */
    private long lastPublish;
    private FileInfo rootInfo;

    public static JobRequest createRequest(Uri uri) {
        return new Request(uri);
    }

    @Override
    public void setRequest(JobRequest request) {
        uri = ((Request) request).uri;
    }

    @Override
    protected FileDetailsResult runJob() {
        FileNode node = fileSystemResolver.getNode(uri);
        FileInfo info = node.getFileInfo();
        // Kept so that count, deep inside a subfolder, can still build results about the root.
        rootInfo = info;
        if (info.isDir) {
            count(node);
        } else {
            // A file reports its own size; for a folder, bytes sums only the files inside, never
            // the folders themselves.
            bytes = info.size;
        }
        return build(info, true);
    }

    private void count(FileNode dir) {
        for (FileInfo child : dir.listFiles()) {
            // Cancellation ends only this level's loop, but each caller up the recursion checks
            // again before its next child, so the walk unwinds quickly.
            if (isCancelled()) {
                return;
            }
            if (child.isDir) {
                folders++;
                // Recursion depth equals the folder depth of the tree.
                count(fileSystemResolver.getNode(child.uri()));
            } else {
                files++;
                bytes += child.size;
            }
        }
        long now = System.currentTimeMillis();
        // Progress is published after a folder's loop ends, not per file. Example: folders
        // finishing at 100, 400 and 700 ms publish at 100 and 700 only, because 400 is not more
        // than 500 ms after 100.
        if (now - lastPublish > 500) {
            lastPublish = now;
            publishResult(JobStatus.JOB_RUNNING, build(rootInfo, false));
        }
    }

    private FileDetailsResult build(FileInfo info, boolean complete) {
        List<Pair<String, String>> details = new ArrayList<>();
        details.add(Pair.create(context.getString(R.string.name), info.name));
        // Falls back to the uri's path when the info has none.
        details.add(Pair.create(context.getString(R.string.path), info.path != null ? info.path : uri.getPath()));
        // A missing type is shown as the text "null".
        details.add(Pair.create(context.getString(R.string.type), String.valueOf(info.mimetype)));
        details.add(Pair.create(context.getString(R.string.size), FileUtils.formatSize(bytes)));
        if (info.isDir) {
            // Example: 12 files in 3 folders shows "12 / 3"; during counting these are running
            // totals.
            details.add(Pair.create(context.getString(R.string.index_size_files), files + " / " + folders));
        }
        // A modification time of zero or less is left out.
        if (info.lastModified > 0) {
            details.add(Pair.create(context.getString(R.string.date_modified), FileUtils.formatDate(info.lastModified)));
        }
        return new FileDetailsResult(info.name, details, complete);
    }

    public static class FileDetailsResult implements JobFeedback {
        public final String header;
        public final List<Pair<String, String>> details;
        /** False while a folder is still being counted. */
        public final boolean complete;

        FileDetailsResult(String header, List<Pair<String, String>> details, boolean complete) {
            this.header = header;
            this.details = details;
            this.complete = complete;
        }
    }

    static class Request extends JobRequest {
        public static final Parcelable.Creator<Request> CREATOR = new ParcelUtils.ParcelCreator<Request>(Request.class) {
            @Override
            protected Request createFromParcel(Parcel in, ClassLoader classLoader) {
                // Reads back the only field that writeToParcel writes.
                return new Request((Uri) in.readParcelable(Uri.class.getClassLoader()));
            }
        };

        final Uri uri;

        Request(Uri uri) {
            super(OWNER, true);
            this.uri = uri;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(uri, flags);
        }
    }
}

/*
 * Describes a file copy, move or rename as a parcelable job request and runs it in the background.
 * Builder adds one step per source to a TaskStack and sets the move flag for moves and renames;
 * build wraps the stack and the flag in a TransferJob. Worker receives that request through
 * setRequest, then runJob steps the stack until it is empty or the job is cancelled, reporting
 * progress, counting results and collecting created uris. After the loop, each affected folder is
 * notified once and a Result is returned.
 */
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
import com.bramerel.filebrowser.filemanagers.util.FileUtils;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A copy, move or rename of files, as a stack of {@link FileJob} steps that one job works off.
 */
public class TransferJob extends JobRequest {

    /**
     * One owner shared by every TransferJob, tied to the Worker class that runs them.
     */
    private static final JobOwner OWNER = new JobOwner(Worker.class);

    public static final Parcelable.Creator<TransferJob> CREATOR = new ParcelUtils.ParcelCreator<TransferJob>(TransferJob.class) {
        @Override
        protected TransferJob createFromParcel(Parcel in, ClassLoader classLoader) {
            // Reads in the order writeToParcel writes, the move byte first and then the stack;
            // changing one side alone breaks restoring a job.
            boolean move = in.readByte() != 0;
            TaskStack stack = in.readParcelable(TaskStack.class.getClassLoader());
            return new TransferJob(stack, move);
        }
    };

    final TaskStack stack;
    final boolean move;

    TransferJob(TaskStack stack, boolean move) {
        super(OWNER, false, true);
        this.stack = stack;
        this.move = move;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (move ? 1 : 0));
        dest.writeParcelable(stack, flags);
    }

    /** Collects the steps of one transfer. */
    public static class Builder {
        private final TaskStack stack = new TaskStack();
        /**
         * Stays false unless move or rename is called; once set it covers the whole job, so a
         * builder that mixes copy and move yields a job titled and reported as a move.
         */
        private boolean move;

        public Builder copy(Collection<Uri> sources, Uri destination, boolean overwrite) {
            for (Uri source : sources) {
                // Each source becomes its own step; the null newName keeps the source's name.
                stack.pushBottom(new CopyTask(source, destination, null, overwrite));
            }
            return this;
        }

        /** Copies one item into the destination under newName; null keeps its name. */
        public Builder copy(Uri source, Uri destination, String newName, boolean overwrite) {
            stack.pushBottom(new CopyTask(source, destination, newName, overwrite));
            return this;
        }

        public Builder move(Collection<Uri> sources, Uri destination, boolean overwrite) {
            move = true;
            for (Uri source : sources) {
                stack.pushBottom(new MoveFileTask(source, destination, null, overwrite));
            }
            return this;
        }

        /** Copies what a folder or archive holds, not the folder itself. */
        public Builder copyChildren(Uri source, Uri destination, boolean overwrite) {
            stack.pushBottom(new CopyChildrenTask(source, destination, null, overwrite));
            return this;
        }

        public Builder rename(Uri source, String newName, boolean overwrite) {
            move = true;
            stack.pushBottom(new RenameFileJob(source, newName, overwrite));
            return this;
        }

        public TransferJob build() {
            return new TransferJob(stack, move);
        }
    }

    /** What a finished transfer did. */
    public static class Result implements JobFeedback {
        public final int count;
        public final boolean move;
        /** The uris of the items that the transfer created. */
        public final Collection<Uri> newFiles;

        Result(int count, boolean move, Collection<Uri> newFiles) {
            this.count = count;
            this.move = move;
            this.newFiles = newFiles;
        }
    }

    /** Runs the steps and reports the progress. */
    public static class Worker extends BackgroundJob<Result> {
        private TransferJob request;

        @Override
        public void setRequest(JobRequest request) {
            // The request must be a TransferJob; any other type fails here with a
            // ClassCastException.
            this.request = (TransferJob) request;
        }

        @Override
        protected Result runJob() throws Exception {
            final String title = context.getString(request.move ? R.string.move : R.string.copy);
            // LinkedHashSet drops repeated folders, so each is notified once, in the order first
            // met.
            final Set<Uri> changed = new LinkedHashSet<>();
            // A one-element array, because the anonymous callback can only change state through an
            // effectively final reference.
            final int[] count = {0};
            final Set<Uri> newFiles = new LinkedHashSet<>();
            TransferTask.ResultCallback callback = new TransferTask.ResultCallback() {
                @Override
                public void onResult(Object result) {
                    // Every result counts, but only FileInfo results add a uri to newFiles.
                    count[0]++;
                    if (result instanceof FileInfo) {
                        newFiles.add(((FileInfo) result).uri());
                    }
                }
            };
            ProgressListener listener = new ProgressListener() {
                @Override
                public void onProgress(long done, long total) {
                    // Progress carries only the title and a percent; the other text fields stay
                    // empty.
                    notifyProgress(title, "", FileUtils.percent(done, total), "", "", -1, R.drawable.ic_copy);
                }
            };
            // Cancellation is checked only between steps, so a step under way finishes first. An
            // empty stack gives a count of zero and no new files.
            while (request.stack.stackSize() > 0 && !isCancelled()) {
                TransferTask next = request.stack.peekTop();
                if (next instanceof FileJob) {
                    FileJob job = (FileJob) next;
                    // Records the step's folders before it runs: the parent folder of the source
                    // and the destination itself.
                    if (job.getSource() != null) {
                        changed.add(UriUtils.parentUri(job.getSource()));
                    }
                    if (job.getDestination() != null) {
                        changed.add(job.getDestination());
                    }
                }
                request.stack.step(fileSystemResolver, listener, callback);
            }
            // Runs after a cancellation too, so the folders of the steps that did run are still
            // refreshed.
            for (Uri uri : changed) {
                UriUtils.notifyUriChanged(uri);
            }
            return new Result(count[0], request.move, newFiles);
        }
    }
}

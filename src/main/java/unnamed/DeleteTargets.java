/*
 * Describes a delete job as a parcelable list of uris, with DeleteJob as its owner. The builder
 * accepts uris or file infos. The job deletes each uri in list order and reports progress before
 * each one. When it finishes or is cancelled, it notifies every affected parent folder once and
 * broadcasts that the delete is complete.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.gui.widget.DeleteCompleteFilters;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundJob;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.jobs.JobOwner;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The uris that one delete removes.
 */
public class DeleteTargets extends JobRequest {

    private static final JobOwner OWNER = new JobOwner(DeleteJob.class);

    public static final Parcelable.Creator<DeleteTargets> CREATOR = new ParcelUtils.ParcelCreator<DeleteTargets>(DeleteTargets.class) {
        @Override
        protected DeleteTargets createFromParcel(Parcel in, ClassLoader classLoader) {
            // Reads the uris back in the order writeToParcel wrote them; targets is the only field
            // written.
            return new DeleteTargets(in.createTypedArrayList(Uri.CREATOR));
        }
    };

    public final List<Uri> targets;

    DeleteTargets(List<Uri> targets) {
        super(OWNER, false, true);
        this.targets = targets;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(targets);
    }

    public static class Builder {
        private final List<Uri> targets = new ArrayList<>();

        /** Takes uris or file infos. */
        public Builder addTargets(Collection<?> items) {
            for (Object item : items) {
                // Any item that is neither a FileInfo nor a Uri fails the cast with a
                // ClassCastException.
                targets.add(item instanceof FileInfo ? ((FileInfo) item).uri() : (Uri) item);
            }
            return this;
        }

        public DeleteTargets build() {
            // The request holds the builder's own list, so later addTargets calls on the same
            // builder also change it.
            return new DeleteTargets(targets);
        }
    }

    /** Deletes the targets one by one and then tells the panels. */
    public static class DeleteJob extends BackgroundJob<JobFeedback> {
        private DeleteTargets request;

        @Override
        public void setRequest(JobRequest request) {
            this.request = (DeleteTargets) request;
        }

        @Override
        protected JobFeedback runJob() throws Exception {
            String title = context.getString(R.string.delete);
            // A set keeps each parent only once, in first-seen order. For example, deleting /a/x
            // and /a/y gives one notification for /a.
            Set<Uri> parents = new LinkedHashSet<>();
            int count = request.targets.size();
            // Cancellation is checked before each target. The parents of targets already deleted
            // are still notified, and the broadcast is still sent.
            for (int i = 0; i < count && !isCancelled(); i++) {
                Uri uri = request.targets.get(i);
                FileNode node = fileSystemResolver.getNode(uri);
                notifyProgress(title, "", FileUtils.percent(i, count), uri.getLastPathSegment(), "", -1, R.drawable.delete);
                    node.delete();
                parents.add(UriUtils.parentUri(uri));
            }
            for (Uri parent : parents) {
                UriUtils.notifyUriChanged(parent);
            }
            // The extra marks the delete as completed for receivers of
            // DeleteCompleteFilters.ACTION.
            Intent done = new Intent(DeleteCompleteFilters.ACTION);
            done.putExtra("delete.completed", true);
            BroadcastHelper.sendBroadcast(context, done);
            return null;
        }
    }
}

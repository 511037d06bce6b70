package unnamed;

import android.content.Context;

import com.bramerel.filebrowser.filemanagers.jobs.BackgroundTask;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;

/**
 * Runs a delete and shows the progress while it runs.
 */
public class DeleteTask extends BackgroundTask<JobFeedback> {

    public DeleteTask(Context context, DeleteTargets targets) {
        super(context, targets);
    }
}

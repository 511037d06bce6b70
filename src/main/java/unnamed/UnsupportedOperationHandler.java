/*
 * Reacts to a NotSupportedException job event by showing an UnsupportedOperationDialog in the
 * given activity and then finishing the job.
 */
package unnamed;

import com.bramerel.filebrowser.filemanagers.jobs.JobHandler;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;
import com.bramerel.filebrowser.filemanagers.jobs.JobManager;

/**
 * A Job Handler which handles NotSupportedException by showing an UnsupportedOperationDialog to the user
 */
public class UnsupportedOperationHandler implements JobHandler<NotSupportedException> {

    @Override
    public Class<NotSupportedException> getEventClass() {
        return NotSupportedException.class;
    }

    @Override
    public void handleEvent(JobId id, NotSupportedException job, BaseActivity activity) {
        UnsupportedOperationDialog.newInstance().show(activity.getSupportFragmentManager(), "UnsupportedOperationDialog");
        // The job is finished right after the dialog is shown, without waiting for the user to
        // close it.
        JobManager.finishJob(activity, id);
    }
}

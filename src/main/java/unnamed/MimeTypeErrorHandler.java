package unnamed;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.jobs.JobHandler;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;
import com.bramerel.filebrowser.filemanagers.jobs.JobManager;

/**
 * Job handler that tells the user a file's mime type is invalid and drops the job.
 */
public class MimeTypeErrorHandler implements JobHandler<MimeTypeJob> {

    @Override
    public Class<MimeTypeJob> getEventClass() {
        return MimeTypeJob.class;
    }

    @Override
    public void handleEvent(JobId id, MimeTypeJob job, BaseActivity activity) {
        // The file name is appended straight after the resource text, with no separator added
        // here.
        MessageDialogs.create(activity.getString(R.string.invalid_mime_type_1) + job.fileName)
            .show(activity.getSupportFragmentManager(), null);
        // The job is cancelled at once, without waiting for the dialog to be dismissed.
        JobManager.cancel(activity, id);
    }

}
